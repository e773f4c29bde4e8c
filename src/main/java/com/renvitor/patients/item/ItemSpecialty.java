/*
 * Renders one Specialty as a list row for an Item-based adapter. getView reuses the passed view
 * when its tag already holds a ViewHolder and otherwise inflates a fresh layout. It then fills the
 * two text views from the held specialty. A specialty without a parent shows only its own name,
 * while a child shows its parent's name with its own name below. getData and setData read and
 * replace that specialty.
 */
package com.renvitor.patients.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitor.model.Specialty;
import com.renvitor.patients.R;
import com.utilities.adapter.Item;

public class ItemSpecialty implements Item {

	public class ViewHolder {

		@BindView(R.id.specialty) TextView tvSpecialty;
		@BindView(R.id.subspecialty) TextView tvSubspecialty;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Reassigned on every getView, so it points at whichever row was rendered last.
	 */
	private ViewHolder holder;
	private Specialty mSpecialty;

	public ItemSpecialty() { }

	public ItemSpecialty(Specialty specialty) {
		this.mSpecialty = specialty;
	}

	@Override
	public Object getData() {
		return mSpecialty;
	}

	@Override
	public void setData(Object data) {
		// A value that is not a Specialty, including null, is ignored and the current specialty is
		// kept.
		if (data instanceof Specialty) {
			mSpecialty = (Specialty) data;
		}
	}

	@Override
	public View getView(View v, Context context) {
		this.context = context;

		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(this.context);
		}

		// A recycled view whose tag is not this holder type, such as a row from a different item,
		// is not reused and a new layout is inflated instead.
		if (v != null && v.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) v.getTag();
		} else {
			v = layoutInflater.inflate(R.layout.view_profile_specialty, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		}

		// Each branch sets both visibilities explicitly, because a reused row may still carry the
		// GONE state left by an earlier item.
		if (mSpecialty != null) {
			// Example: "Cardiology" with no parent shows one line, "Cardiology". A child
			// "Pediatric" under "Cardiology" shows "Cardiology" and then "Pediatric".
			if (mSpecialty.getParent() == null) {
				holder.tvSpecialty.setText(mSpecialty.getName());
				holder.tvSpecialty.setVisibility(View.VISIBLE);
				holder.tvSubspecialty.setVisibility(View.GONE);
			} else {
				holder.tvSpecialty.setText(mSpecialty.getParent().getName());
				holder.tvSubspecialty.setText(mSpecialty.getName());
				holder.tvSpecialty.setVisibility(View.VISIBLE);
				holder.tvSubspecialty.setVisibility(View.VISIBLE);
			}
		} else {
			// With no specialty, the old text is cleared and both views are hidden, so a reused
			// row shows nothing from its previous item.
			holder.tvSpecialty.setText("");
			holder.tvSubspecialty.setText("");
			holder.tvSpecialty.setVisibility(View.GONE);
			holder.tvSubspecialty.setVisibility(View.GONE);
		}

		return v;
	}

}
