/*
 * Shows skill groups as rows, each with a parent checkbox labelled by the group's name1 and a
 * nested grid of child checkboxes, one per skill. Check state lives in each Skill's isCheck flag.
 * After each change, calculate() rescans every group and keeps the select set in step, and
 * getSelect() exposes that set. Parent and child listeners share the isFromChild flag, so a child
 * change that leaves its group mixed can untick the parent without the parent's listener clearing
 * the whole group.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.bean.SkillBean;
import com.norrilia.andthecow.view.GrapeGridview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class KillpackageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Each inner list is one group and must hold at least one skill, because getView reads its
     * first element for the label.
     */
    private List<List<SkillBean.Skill>> mList = new ArrayList<List<SkillBean.Skill>>();
    /**
     * Scratch fields that are overwritten on each getView call; they hold only the most recent
     * label.
     */
    private String name, name1;
    /**
     * Holds the checked skills as of the last calculate() run.
     */
    private HashSet<SkillBean.Skill> select = new HashSet<SkillBean.Skill>();

    public KillpackageAdapter(Context context, List<List<SkillBean.Skill>> mList) {
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
        // Run once here so that select already holds any skills that arrive checked.
        calculate();
    }
    /**
     * Returns the field itself, so a caller sees later changes that calculate() makes.
     */
    public HashSet<SkillBean.Skill> getSelect() {
		return select;
	}

	/**
	 * Set true by a child listener when its group ends up mixed; the parent listener then consumes
	 * the flag and skips its cascade. Example: with three checked skills and the parent checked,
	 * unticking one makes the group mixed, so the parent is unticked while the other two stay
	 * checked.
	 */
	boolean isFromChild;
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        name1 = mList.get(position).get(0).getName1();
        View view = mInflater.inflate(R.layout.activity_killpackage_item, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox1);
        GrapeGridview grapeGridview = (GrapeGridview) view.findViewById(R.id.grapegridview);
        checkBox.setText(name1);
        // The parent starts checked only if every child is checked. It is set before its listener
        // is attached below, so this does not cascade.
        boolean flag = true;
        for (int j = 0; j < mList.get(position).size(); j++) {
            if (!mList.get(position).get(j).isCheck()) {
                flag = false;
                break;
            }
        }
        checkBox.setChecked(flag);

        // The child adapter reads the outer position captured from this getView call, so each grid
        // shows only its own group.
        final BaseAdapter childAdapter = new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return mList.get(position).size();
            }

            @Override
            public View getView(final int position1, View convertView, ViewGroup parent) {
                name = mList.get(position).get(position1).getName();
                View view1 = mInflater.inflate(R.layout.gridview_item, null);
                final CheckBox checkBox1 = (CheckBox) view1.findViewById(R.id.checkbox1);
                
                checkBox1.setText(name);
                // The state is set before the listener is attached, so binding a row fires no
                // change event.
                checkBox1.setChecked(mList.get(position).get(position1).isCheck());
                checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        boolean isAllSame = true;
                        mList.get(position).get(position1).setCheck(isChecked);

                        // Compares every skill in the group with the new state to decide whether
                        // the parent follows it or is unticked.
                        for (int i = 0; i < mList.get(position).size(); i++) {
                            if (mList.get(position).get(i).isCheck() != isChecked) {
                                isAllSame = false;
                                isFromChild = true;
                                break;
                            }
                        }
                        if (isAllSame) {
                            checkBox.setChecked(isChecked);
                        } else {
                            // setChecked only notifies on a real change; if the parent was already
                            // unticked, its listener never runs to clear the flag, so the flag is
                            // reset here.
                            checkBox.setChecked(false);
                            isFromChild = false;
                        }
                        checkBox1.setChecked(isChecked);
                        calculate();
                    }
                });

                return view1;
            }
        };

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A direct parent toggle sets every skill in the group, refreshes the grid so the
                // child boxes redraw, and recomputes select.
                if (!isFromChild) {
                    List<SkillBean.Skill> listChild = mList.get(position);
                    for (int i = 0; i < listChild.size(); i++) {
                        listChild.get(i).setCheck(isChecked);
                    }
                    checkBox.setChecked(isChecked);
                    calculate();
                    childAdapter.notifyDataSetChanged();
                } else {
                    // A toggle caused by a child only clears the flag and leaves the group's
                    // skills as they are.
                    isFromChild = false;
                }
            }
        });

        grapeGridview.setAdapter(childAdapter);

        return view;
    }

    /**
     * Walks every skill in every group, adding checked ones to select and removing unchecked ones,
     * so the set matches the flags whichever box changed.
     */
    private void calculate() {
        for (int i = 0; i < mList.size(); i++) {
            List<SkillBean.Skill> dataBeans = mList.get(i);
            for (int j = 0; j < dataBeans.size(); j++) {
            	SkillBean.Skill dataBean = dataBeans.get(j);
                if (dataBean.isCheck()) {
                    select.add(dataBean);
                } else {
                    select.remove(dataBean);
                }
            }
        }
    }
}
