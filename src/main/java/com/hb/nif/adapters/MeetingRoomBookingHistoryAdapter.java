/*
 * Lists a user's meeting room bookings, each row showing start, subject and duration. Rows marked
 * in the position map get a group header, and buttons hand the tapped booking back to the
 * fragment. Which buttons show depends on whether Coffee's user id owns the booking: the owner
 * gets delete, others get accept and reject. Both constructors take the list as it is passed in,
 * but only the second sets the position map, so rows built through the first never show headers.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;
import com.hb.nif.meetingroom.MeetingRoomBookingHistoryFragment;

import java.util.List;
import java.util.Map;

public class MeetingRoomBookingHistoryAdapter extends BaseAdapter {

    private List<MeetingRoomBookingHistory> meetingRoomBookingHistories;

    private LayoutInflater mInflater;

    private Coffee coffee;

    private MeetingRoomBookingHistoryFragment fContext;
    private Context mContext;

    /**
     * Keys are the positions that begin a group and get a header; its values are not read here.
     * When it is null, no row shows a header.
     */
    Map<Integer, Integer> positionMap;

    public MeetingRoomBookingHistoryAdapter(MeetingRoomBookingHistoryFragment fContext, Context context, Coffee coffee, List<MeetingRoomBookingHistory> orderHistoriesTemp, boolean isForAllArea) {

        this.fContext = fContext;
        mContext = context;
        this.coffee = coffee;
        meetingRoomBookingHistories = orderHistoriesTemp;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MeetingRoomBookingHistoryAdapter(MeetingRoomBookingHistoryFragment fContext, Context context, Coffee coffee, List<MeetingRoomBookingHistory> orderHistoriesTemp, Map<Integer, Integer> positionMap, boolean isForAllArea) {

        mContext = context;
        this.fContext = fContext;
        this.coffee = coffee;
        meetingRoomBookingHistories = orderHistoriesTemp;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.positionMap = positionMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Logs every bound position through the app's Log helper.
        Log.e("Position-Start", "" + position);

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.row_meeting_room_booking_history, null);

            holder = new ViewHolder();

            holder.relHeader = (RelativeLayout) convertView.findViewById(R.id.relHeader);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtMeetingStartTime = (TextView) convertView.findViewById(R.id.txtMeetingStartTime);
            holder.txtMeetingSubject = (TextView) convertView.findViewById(R.id.txtMeetingRoomSubject);
            holder.txtMeetingDuration = (TextView) convertView.findViewById(R.id.txtMeetingDuration);
            holder.txtDeleteMeeting = (TextView) convertView.findViewById(R.id.txtDeleteMeeting);
            holder.txtAcceptMeeting = (TextView) convertView.findViewById(R.id.txtAcceptMeeting);
            holder.txtRejectMeeting = (TextView) convertView.findViewById(R.id.txtRejectMeeting);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The booking at this position also supplies the header title, so a header shows the name
        // of the booking at the marked position.
        final MeetingRoomBookingHistory meetingRoomBookingHistory = (MeetingRoomBookingHistory) getItem(position);

        // For example, with a map holding keys 0 and 3, rows 0 and 3 show a header with their own
        // booking's name and every other row hides it, which also clears headers left on recycled
        // rows.
        if (positionMap != null && positionMap.containsKey(position)) {

            holder.relHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText(meetingRoomBookingHistory.getName());

        } else {

            holder.relHeader.setVisibility(View.GONE);
        }

        holder.txtMeetingStartTime.setText(meetingRoomBookingHistory.getStart());
        holder.txtMeetingSubject.setText(meetingRoomBookingHistory.getSubject());
        // The duration gets a fixed minutes suffix, so 30 shows as 30 mins.
        holder.txtMeetingDuration.setText(meetingRoomBookingHistory.getMeetingDuration() + " mins.");

        // The owner can delete the meeting, everyone else can accept or reject it
        if (meetingRoomBookingHistory.getOwnerId().equalsIgnoreCase(coffee.getUserId_2())) {

            // Both branches set all three buttons, so a recycled row never keeps the buttons of
            // another booking.
            holder.txtDeleteMeeting.setVisibility(View.VISIBLE);
            holder.txtAcceptMeeting.setVisibility(View.GONE);
            holder.txtRejectMeeting.setVisibility(View.GONE);

        } else {

            holder.txtDeleteMeeting.setVisibility(View.GONE);
            holder.txtAcceptMeeting.setVisibility(View.VISIBLE);
            holder.txtRejectMeeting.setVisibility(View.VISIBLE);
        }

        // The position is stored on each button instead of being captured, and the listeners below
        // are replaced on every bind, so a click on a recycled row resolves the booking for that
        // row's current position.
        holder.txtDeleteMeeting.setTag(position);
        holder.txtAcceptMeeting.setTag(position);
        holder.txtRejectMeeting.setTag(position);

        holder.txtDeleteMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag was set as an Integer position and unboxes here; the booking is looked
                // up from the list again at click time.
                int position = (int) v.getTag();
                fContext.deleteMeeting((MeetingRoomBookingHistory) getItem(position));
            }
        });

        holder.txtAcceptMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accept answers the invitation of the tapped booking.
                int position = (int) v.getTag();
                fContext.confirmMeetingInvitation((MeetingRoomBookingHistory) getItem(position), "Accept");
            }
        });

        holder.txtRejectMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reject answers the invitation of the tapped booking.
                int position = (int) v.getTag();
                fContext.confirmMeetingInvitation((MeetingRoomBookingHistory) getItem(position), "Reject");
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return meetingRoomBookingHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return meetingRoomBookingHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so a booking's id changes when its place in the list changes.
        return position;
    }

    private class ViewHolder {

        TextView txtHeader, txtMeetingStartTime, txtMeetingSubject, txtMeetingDuration, txtDeleteMeeting, txtAcceptMeeting, txtRejectMeeting;
        RelativeLayout relHeader;
    }
}
