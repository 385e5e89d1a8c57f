package com.velvifen.android.organization.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvifen.android.organization.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPointHelper {
	/**
	 * showPointInfo is a JSON object stored as a string. Its keys are merged into pointData,
	 * overwriting old values and keeping keys already there. Without that key nothing changes, and
	 * a parse error skips the refresh.
	 */
	public static void dowithRedPoints(JSONObject object,Context context){
		if(object.has("showPointInfo")){
			try {
				JSONObject obj = new JSONObject(object.getString("showPointInfo"));
				Iterator keys =obj.keys();
				while(keys.hasNext()){
					String next = keys.next().toString();
					ShowPointStatusCode.pointData.put(next,obj.getString(next));
				}
				isShowPoint(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	
	}

	private static void isShowPoint(Context context) {
		Map<String,RelativeLayout> layout =ShowPointStatusCode.sPOINTLAYOUTMAP;
		Map<String,TextView> textViews =ShowPointStatusCode.sPOINTVIEWMAP;
		
		String recoverCommunity = ShowPointStatusCode.pointData.get("recoverCommunity");
		String message = ShowPointStatusCode.pointData.get("message");
		String expertConsult = ShowPointStatusCode.pointData.get("expertConsult");
		String recoverDiary = "";
		// Walks every key gathered in pointData, including keys from earlier calls.
		Iterator<String> iterator =  ShowPointStatusCode.pointData.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			switch (key) {
			// Keys "a" and "b" show the expertConsult value. "d" passes an empty string, which
			// showViewPoint ignores.
			case "a":
				RelativeLayout relativeLayout111 = layout.get(ShowPointStatusCode.sMY_EVALUTION);
				TextView textView111 = textViews.get(ShowPointStatusCode.sMY_EVALUTION);
				showViewPoint(relativeLayout111,textView111,expertConsult,context);
				break;
			case "recoverCommunity":
				//社区
				RelativeLayout relativeLayout = layout.get(ShowPointStatusCode.sRECOMMUNITY);
				TextView textView = textViews.get(ShowPointStatusCode.sRECOMMUNITY);
				showViewPoint(relativeLayout,textView,recoverCommunity,context);
				break;
			case "expertConsult":
				RelativeLayout relativeLayout1 = layout.get(ShowPointStatusCode.sCONSULT);
				TextView textView1 = textViews.get(ShowPointStatusCode.sCONSULT);
				showViewPoint(relativeLayout1,textView1,expertConsult,context);
				break;
			case "d":
				RelativeLayout relativeLayout2 = layout.get(ShowPointStatusCode.sSYNERGY);
				TextView textView2 = textViews.get(ShowPointStatusCode.sSYNERGY);
				showViewPoint(relativeLayout2,textView2,recoverDiary,context);
				break;
			case "b":
				RelativeLayout relativeLayout3 = layout.get(ShowPointStatusCode.sTWENTYFOUR_HOUR);
				TextView textView3 = textViews.get(ShowPointStatusCode.sTWENTYFOUR_HOUR);
				showViewPoint(relativeLayout3,textView3,expertConsult,context);
				break;
			case "message":
				RelativeLayout relativeLayout4 = layout.get(ShowPointStatusCode.sMESSAGE);
				TextView textView4 = textViews.get(ShowPointStatusCode.sMESSAGE);
				showViewPoint(relativeLayout4,textView4,message,context);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * "H" hides the badge, and "S" shows the plain red dot with the count hidden. Any other
	 * non-empty value is shown as a count, with more than two characters shown as "99+" (e.g.
	 * "150"). A null layout, context or value changes nothing.
	 */
	private static void showViewPoint(RelativeLayout layout,TextView textView,String something,Context context) {
		if(layout!=null&&context!=null&&something!=null){
			if(something.equals("H")){
				layout.setVisibility(View.GONE);
			}
			if(something.equals("S")){
				layout.setVisibility(View.VISIBLE);
				layout.setBackground(context.getResources().getDrawable(R.drawable.img_red_pointsmal));
				textView.setVisibility(View.GONE);
				
			}
			if(!something.equals("S")&&!something.equals("H")&&something.length()>0){
				layout.setVisibility(View.VISIBLE);
				if(something.length()>2){
					textView.setText("99+");
				}else{
					textView.setText(something);
				}
			}
		}
	}
	
	
}
