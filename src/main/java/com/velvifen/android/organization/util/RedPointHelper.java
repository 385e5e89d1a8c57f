/*
 * Applies badge data from a server JSON response to views registered in ShowPointStatusCode.
 * dowithRedPoints merges the "showPointInfo" entries into the shared pointData map, then
 * showPoints walks every stored key. It looks up each recognised key's layout and text view and
 * lets showViewPoint hide the view, show a dot, or show a count. Views must already be registered
 * in the two static maps under the matching constants.
 */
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
	public static void dowithRedPoints(JSONObject object,Context context){
		// A response without "showPointInfo" leaves pointData and all views unchanged.
		if(object.has("showPointInfo")){
			try {
				// getString also accepts a nested object, since its text is reparsed here into a
				// JSONObject.
				JSONObject obj = new JSONObject(object.getString("showPointInfo"));
				Iterator keys =obj.keys();
				while(keys.hasNext()){
					String next = keys.next().toString();
					// Entries are merged into shared state: keys from earlier calls remain and are
					// shown again, and repeated keys take the newest value.
					ShowPointStatusCode.pointData.put(next,obj.getString(next));
				}
				showPoints(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	
	}

	private static void showPoints(Context context) {
		Map<String,RelativeLayout> layout =ShowPointStatusCode.sPOINTLAYOUTMAP;
		Map<String,TextView> textViews =ShowPointStatusCode.sPOINTVIEWMAP;
		
		// Values are read once before the loop; a key absent from pointData yields null, and
		// showViewPoint then does nothing.
		String recoverCommunity = ShowPointStatusCode.pointData.get("recoverCommunity");
		String message = ShowPointStatusCode.pointData.get("message");
		String expertConsult = ShowPointStatusCode.pointData.get("expertConsult");
		String recoverDiary = "";
		Iterator<String> iterator =  ShowPointStatusCode.pointData.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// Keys other than those listed fall to default and change no view.
			switch (key) {
			case "a":
				RelativeLayout evaluationLayout = layout.get(ShowPointStatusCode.sMY_EVALUATION);
				TextView evaluationText = textViews.get(ShowPointStatusCode.sMY_EVALUATION);
				showViewPoint(evaluationLayout,evaluationText,expertConsult,context);
				break;
			case "recoverCommunity":
				//社区
				RelativeLayout communityLayout = layout.get(ShowPointStatusCode.sRECOMMUNITY);
				TextView communityText = textViews.get(ShowPointStatusCode.sRECOMMUNITY);
				showViewPoint(communityLayout,communityText,recoverCommunity,context);
				break;
			case "expertConsult":
				RelativeLayout consultLayout = layout.get(ShowPointStatusCode.sCONSULT);
				TextView consultText = textViews.get(ShowPointStatusCode.sCONSULT);
				showViewPoint(consultLayout,consultText,expertConsult,context);
				break;
			case "d":
				RelativeLayout synergyLayout = layout.get(ShowPointStatusCode.sSYNERGY);
				TextView synergyText = textViews.get(ShowPointStatusCode.sSYNERGY);
				// recoverDiary is the empty string, which makes showViewPoint change nothing, so
				// key "d" leaves its views as they are.
				showViewPoint(synergyLayout,synergyText,recoverDiary,context);
				break;
			case "b":
				RelativeLayout twentyFourHourLayout = layout.get(ShowPointStatusCode.sTWENTYFOUR_HOUR);
				TextView twentyFourHourText = textViews.get(ShowPointStatusCode.sTWENTYFOUR_HOUR);
				showViewPoint(twentyFourHourLayout,twentyFourHourText,expertConsult,context);
				break;
			case "message":
				RelativeLayout messageLayout = layout.get(ShowPointStatusCode.sMESSAGE);
				TextView messageText = textViews.get(ShowPointStatusCode.sMESSAGE);
				showViewPoint(messageLayout,messageText,message,context);
				break;
			default:
				break;
			}
		}
	}

	private static void showViewPoint(RelativeLayout layout,TextView textView,String value,Context context) {
		// A null layout, context or value makes no change. The three checks below can each apply,
		// in order.
		if(layout!=null&&context!=null&&value!=null){
			// "H" hides the whole badge.
			if(value.equals("H")){
				layout.setVisibility(View.GONE);
			}
			// "S" shows the badge as a small red dot with its text hidden.
			if(value.equals("S")){
				layout.setVisibility(View.VISIBLE);
				layout.setBackground(context.getResources().getDrawable(R.drawable.img_red_pointsmal));
				textView.setVisibility(View.GONE);
				
			}
			// Any other non-empty value is shown as a count. Values longer than two characters are
			// capped, so "7" shows as "7" and "150" shows as "99+".
			if(!value.equals("S")&&!value.equals("H")&&value.length()>0){
				layout.setVisibility(View.VISIBLE);
				if(value.length()>2){
					textView.setText("99+");
				}else{
					textView.setText(value);
				}
			}
		}
	}
	
	
}
