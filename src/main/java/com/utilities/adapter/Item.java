/*
 * Contract for list entries that build their own view and hold data.
 */
package com.utilities.adapter;

import android.content.Context;
import android.view.View;

public interface Item {

	View getView(View contentView, Context context);

	Object getData();
	
	void setData(Object data);

}
