/*
 * Lists offices in a dialog. setOffices stores the list and rebuilds the rows, wrapping each
 * Office in an ItemOfficePopup and handing the items to an AdapterGeneric on the list view.
 */
package com.renvitor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.renvitor.R;
import com.renvitor.item.ItemOfficePopup;
import com.renvitor.model.Office;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;

public class OfficesDialog extends CMDBaseDialog {

  private ListView mListView;
  private List<Office> mOffices;

  public OfficesDialog(Context context) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  public OfficesDialog(Context context, int theme) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  protected OfficesDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  private void init() {
    setContentView(R.layout.dialog_offices);

    /**
     * Close button actions
     */
    findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });

    mListView = (ListView) findViewById(R.id.dialog_offices_list);
  }

  /**
   * Keeps the given list reference rather than a copy and refreshes the rows at once; passing null
   * empties the list.
   */
  public void setOffices(List<Office> offices) {
    mOffices = offices;
    loadList();
  }

  /**
   * A null office list yields an empty item list, so the ListView is cleared rather than left
   * showing older rows.
   */
  private void loadList() {
    List<Item> itemList = new ArrayList<>();
    if (mOffices != null) {
      for (Office office : mOffices) {
        ItemOfficePopup item = new ItemOfficePopup(office);
        itemList.add(item);
      }
    }

    if (mListView != null) {
      // An existing AdapterGeneric is reused by swapping its items and notifying it, so repeated
      // setOffices calls refresh in place; otherwise, as on the first call, a new adapter is
      // created and attached.
      if (mListView.getAdapter() != null && mListView.getAdapter() instanceof AdapterGeneric) {
        AdapterGeneric adapter = (AdapterGeneric) mListView.getAdapter();
        adapter.setItemsList(itemList);
        adapter.notifyDataSetChanged();
      } else {
        AdapterGeneric adapter = new AdapterGeneric(getContext(), itemList);
        mListView.setAdapter(adapter);
      }
    }
  }
}
