/*
 * Backs the fragment's list view with the fragment's current list of clean items, reading both the
 * list and the list view from the host on every call. Rows are recycled through an ItemViewHolder
 * kept as each row's tag. Each row shows the item's name, description and formatted size. Items of
 * zero size hide their check mark and are disabled, and the list view's checked state is copied
 * from each item's selection whenever a row is drawn.
 */
package com.solsalix.wechatclear;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.weixin.lajiqingli.R;

final class ClearItemAdapter extends BaseAdapter {

  private WechatClearFragment host;

  ClearItemAdapter(WechatClearFragment host) {
    this.host = host;
  }

  public final CleanItem getItemAt(int position) {
    return (CleanItem) host.currentList.get(position);
  }

  @Override
  public final int getCount() {
    return host.currentList.size();
  }

  @Override
  public final Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
	ItemViewHolder holder;
	// On first use of a row, inflate it without attaching it, because the list view attaches it,
	// and cache its child views so reuse needs no lookups.
	if(convertView==null){
        convertView = LayoutInflater.from(host.context).inflate(R.layout.layout_cleardata_item, parent,false);
        holder =new ItemViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
        holder.sizeView = (TextView) convertView.findViewById(R.id.size);
        holder.checkView = (CheckedTextView) convertView.findViewById(R.id.check);
        convertView.setTag(holder);
    }else{
        holder =(ItemViewHolder) convertView.getTag();
    }
	  
    CleanItem item = getItemAt(position);
    String title = item.getName();
    holder.titleView.setText(title);
    holder.summaryView.setText(item.getDescription());
    long fileSize = item.getSize();
    // formatFileSize turns the raw byte count into a human-readable size string for the current
    // locale.
    holder.sizeView.setText(Formatter.formatFileSize(host.context, fileSize) );
    // Only items with something to delete offer a check mark; GONE also gives up the space the
    // mark would take.
    if (fileSize > 0) {
      holder.checkView.setVisibility(View.VISIBLE);
    } else {
      holder.checkView.setVisibility(View.GONE);
    }
   
    // 把chose选中情况传入
    host.listView.setItemChecked(position, item.isSelected());
    return convertView;
  }
  
  @Override
  public final boolean isEnabled(int position) {
    // A zero-size item cannot be tapped, which matches the hidden check mark in getView; any
    // non-zero size, including a negative one, leaves the row enabled.
    CleanItem item = getItemAt(position);
    return item.getSize() != 0;
  }
}
