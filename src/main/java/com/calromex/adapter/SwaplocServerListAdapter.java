/*
 * Lists the servers the user can switch to, one name per row. Rows are reused by keeping the name
 * view as each row's tag, and every call rebinds the row to the TServer at its position.
 */
package com.calromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.model.TServer;

import java.util.List;

// 服务器列表adapter：每行显示服务器名称
public class SwaplocServerListAdapter extends BaseAdapter {
	private Context context;
	private List<TServer> listItems;

	public SwaplocServerListAdapter(Context context, List<TServer> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the TServer itself, so a caller can get the full server entry, including its
		// address and group ids, from a row position.
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.swaploc_server_list_viewholder, parent, false);
			name = (TextView) convertView
					.findViewById(R.id.swaploc_server_name_viewholder);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(listItems.get(position).serverName);
		return convertView;
	}
}
