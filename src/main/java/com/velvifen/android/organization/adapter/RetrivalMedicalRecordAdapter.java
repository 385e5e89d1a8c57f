/*
 * Binds a list of MedicalRecord or any subclass, such as XieTong, to patient rows, recycling row
 * views with a Holder kept in the tag. Name and age are copied as given and sex is mapped from its
 * code. The icon is loaded asynchronously by the shared image loader.
 */
package com.velvifen.android.organization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.MedicalRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Patient rows: icon, name, sex ("1" 男, "2" 女) and age (the readable records, and the
 * collaboration lists through XieTongTwoAdapter).
 */
public class RetrivalMedicalRecordAdapter extends BaseAdapter {

	/**
	 * The wildcard type lets subclass adapters pass their own List<XieTong> without copying; this
	 * adapter only reads from the list.
	 */
	private List<? extends MedicalRecord> mList;
	private LayoutInflater inflater;
	private ImageLoader loader = ImageLoader.getInstance();
	/**
	 * A recycled row is cleared before its icon loads, so it does not briefly show another
	 * patient's picture. Icons are cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * mList is the screen's own list, so rows appended there show after notifyDataSetChanged.
	 */
	public RetrivalMedicalRecordAdapter(Context context, List<? extends MedicalRecord> list) {
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A Holder is created only on inflation; recycled rows reuse the one stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_patient_row, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MedicalRecord record = mList.get(position);
		holder.name.setText(record.getName());
		// The code "1" gives 男 and "2" gives 女; any other value, null included, leaves the field
		// blank. equals is called on the constant, so a null sex cannot throw.
		holder.sex.setText("1".equals(record.getSex()) ? "男" : "2".equals(record.getSex()) ? "女" : "");
		holder.age.setText(record.getAge());
		loader.displayImage(record.getIcon(), holder.icon, options);
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name, sex, age;

		Holder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_patient_row_icon);
			name = (TextView) view.findViewById(R.id.tv_patient_row_name);
			sex = (TextView) view.findViewById(R.id.tv_patient_row_sex);
			age = (TextView) view.findViewById(R.id.tv_patient_row_age);
		}
	}
}
