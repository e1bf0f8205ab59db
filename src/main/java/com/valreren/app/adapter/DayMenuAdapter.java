/*
 * Lists day timestamps as tags, where 0 stands for all days and any other value is milliseconds.
 * The row for the active day uses the "on" layout and the rest use the "off" one. setActiveDay
 * records the highlighted day, getView picks each row's layout from it, and hasDay lets callers
 * check whether a timestamp is already listed.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.DateHelper;

import java.util.Date;

public class DayMenuAdapter extends BaseListAdapter {

    Long activeDay = null;

    public DayMenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected int executeCompare(Object itemA, Object itemB) {
        // Items must be Long; any other type throws ClassCastException here.
        Long longA = (Long) itemA;
        Long longB = (Long) itemB;
        return longA.compareTo(longB);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's layout follows the active day, so a recycled view is not reused.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        Long timeStamp = (Long) getItem(position);

        // Row 0 is lit only when no day is active, and any other row is lit only when it equals
        // the active day. For example, items [0, t1, t2] with activeDay t1 light row 1, and with
        // activeDay null they light row 0.
        if( position == 0 ) {
            if(activeDay != null) {
                convertView = inflater.inflate(R.layout.list_item_tag_off, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_tag, null);
            }
        } else {
            if(activeDay != null && timeStamp.equals(activeDay) ) {
                convertView = inflater.inflate(R.layout.list_item_tag, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_tag_off, null);
            }
        }

        final String day;

        // A timestamp of 0 stands for "all days".
        if (timeStamp == 0) {
            day = context.getString(R.string.all_days);
        } else {
            // Date reads the value as milliseconds since the epoch, and the row shows it as
            // day/month/year.
            Date date = new Date(timeStamp);
            day = DateHelper.formatDate(date, "dd/MM/yyyy", false);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(day);

        return convertView;
    }

    public boolean hasDay(long time) {
        // Linear scan that returns on the first match; an empty list gives false.
        for (Object item : items) {
            Long day = (Long) item;

            // day is unboxed here, so timestamps are compared by value.
            if (day == time) {
                return true;
            }
        }

        return false;
    }


    /**
     * Only stores the value; rows change when their views are next requested.
     */
    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }

}
