/*
 * Holds one list row's four child views; ClearItemAdapter stores it as the row's tag so recycled
 * rows skip view lookups.
 */
package com.solsalix.wechatclear;

import android.widget.CheckedTextView;
import android.widget.TextView;

final class ItemViewHolder {
	
	TextView titleView;
	TextView summaryView;
	TextView sizeView;
	CheckedTextView checkView;
	
	ItemViewHolder() {	
	}
}
