/*
 * Backs a list view with two parallel lists, an id and a comment per row, which add keeps in step
 * and delete empties together. Count and items come from the comment list, and each row is
 * inflated from comment_item with the id in one text view and the comment in the other.
 */
package com.veltanor.wcc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter {

    Context context;
    ArrayList<String> idList;
    ArrayList<String> commentList;

    public CommentAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.idList = new ArrayList<>();
        this.commentList = new ArrayList<>();
    }

    public void delete() {
        idList.clear();
        commentList.clear();
    }

    /**
     * Neither add nor delete notifies the list view, so callers call notifyDataSetChanged
     * afterward. Entries also bypass ArrayAdapter's own storage, which getCount never reads.
     */
    public void add(String id, String comment) {
        this.idList.add(id);
        this.commentList.add(comment);
    }

    @Override
    public int getCount() {
        return this.commentList.size();

    }

    @Override
    public String getItem(int position) {
        return this.commentList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.comment_item, parent, false);
        TextView idea = (TextView) row.findViewById(R.id.idea);
        idea.setText(idList.get(position));

        TextView comment = (TextView) row.findViewById(R.id.comment);
        comment.setText(commentList.get(position));

        return row;
    }
}
