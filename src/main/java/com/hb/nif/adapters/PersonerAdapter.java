package com.hb.nif.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hb.coffee.model.MeetingContact;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;
import com.hb.nif.meetingroom.MeetingFixFragment;

import java.util.List;

/**
 * Rows of the "Personer" panel in MeetingFixFragment: a contact's name and email. The same adapter
 * shows the chosen invitees and the search results; the fragment adds and removes contacts in
 * the list it passed in and then calls notifyDataSetChanged.
 */
public class PersonerAdapter extends BaseAdapter {

    private List<MeetingContact> contacts;
    private LayoutInflater mInflater;
    // -1 keeps the row layout's text colour
    private int textColor;

    public PersonerAdapter(MeetingFixFragment context, Coffee coffee, List<MeetingContact> contacts, int textColor) {
        this.contacts = contacts;
        this.textColor = textColor;
        if (context.getActivity() != null)
            mInflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_personer, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtEmail = (TextView) convertView.findViewById(R.id.txtEmail);
            if (textColor != -1) {
                holder.txtName.setTextColor(textColor);
                holder.txtEmail.setTextColor(textColor);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MeetingContact contact = contacts.get(position);
        holder.txtName.setText(contact.getName());
        holder.txtEmail.setText(contact.getEmail());
        return convertView;
    }

    private class ViewHolder {
        TextView txtName, txtEmail;
    }
}
