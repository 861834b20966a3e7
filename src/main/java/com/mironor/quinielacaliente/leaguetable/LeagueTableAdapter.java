/*
 * Binds each row of a LeagueTable to a list item that shows a jersey image, position, team name,
 * wins, draws, losses and points. Every call reads the rows again through getTableRows, so when
 * LeagueTablePagerFragment changes the same table object in place and notifies, the list shows the
 * new rows. getView inflates a row view once, stores its subviews in a Holder kept as the view's
 * tag, and sets fonts only then. On every call it rebinds the text and the image, because recycled
 * views still hold an earlier row's data.
 */
package com.mironor.quinielacaliente.leaguetable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.LeagueTable;
import com.mironor.quinielacaliente.data.LeagueTableRow;

/**
 * \file LeagueTableAdapter.java
 * \brief Class to handle the league tables adapter.
 *
 * File name: LeagueTableAdapter.java
 * Description: Class to handle the league tables adapter.
 */

public class LeagueTableAdapter extends BaseAdapter {

    // Fields.
    private Context mContext;
    /**
     * Held by reference. LeagueTablePagerFragment.setLeagueTable swaps its name and rows on this
     * same object.
     */
    private LeagueTable mLeagueTable;

    /**
     * Constructor.
     * @param context Context.
     * @param leagueTable League table.
     */
    public LeagueTableAdapter(Context context, LeagueTable leagueTable) {
        mLeagueTable = leagueTable;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count is the number of rows, so an empty row list gives an empty list.
        return mLeagueTable.getTableRows().size();
    }

    @Override
    public Object getItem(int position) {
        return mLeagueTable.getTableRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order and not team identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder h;

        // A null convertView means there is no recycled view to reuse, so one is inflated and its
        // Holder is built.
        if (convertView == null) {
            h = new Holder();

            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_item_league_table, null);

            // Layout's views.
            h.imageJersey = (ImageView) convertView.findViewById(R.id.image_jersey);
            h.txtTeamName = (TextView) convertView.findViewById(R.id.txt_team_name);
            h.txtPosition = (TextView) convertView.findViewById(R.id.txt_position);
            h.txtWins = (TextView) convertView.findViewById(R.id.txt_wins);
            h.txtDraws = (TextView) convertView.findViewById(R.id.txt_draws);
            h.txtLoses = (TextView) convertView.findViewById(R.id.txt_loses);
            h.txtPoints = (TextView) convertView.findViewById(R.id.txt_points);

            // Save on Holder.
            convertView.setTag(h);

            // Fonts are applied only when the view is created. Recycled views keep them because
            // nothing resets a typeface.
            Typeface font = Typeface
                    .createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
            h.txtTeamName.setTypeface(font);
            h.txtWins.setTypeface(font);
            h.txtDraws.setTypeface(font);
            h.txtLoses.setTypeface(font);

            font = Typeface
                    .createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
            h.txtPosition.setTypeface(font);
            h.txtPoints.setTypeface(font);
        } else {
            // Recycled path: the holder saved when the view was created already points at its
            // subviews.
            h = (Holder) convertView.getTag();
        }

        LeagueTableRow leagueTableRow = mLeagueTable.getTableRows().get(position);

        // Jersey Image
        String url = "https://s3.amazonaws.com/quinielac/teams/" +
                String.valueOf(leagueTableRow.getTeamID()) + ".png";
        // The image path is built from the row's team ID. It is rebound on every call so a reused
        // view shows this row's jersey.
        ImageLoader.getInstance().displayImage(url, h.imageJersey);

        // If the teams are undefined, don't show them.
        if (leagueTableRow.getTeamName() != null)
            h.txtTeamName.setText(leagueTableRow.getTeamName());
        else
            h.txtTeamName.setText("");
        // The position column comes from list order, not from the row data: index 0 shows "1" and
        // index 4 shows "5". Rows must therefore arrive already ranked.
        h.txtPosition.setText(String.valueOf(position + 1));
        h.txtWins.setText(String.valueOf(leagueTableRow.getWins()));
        h.txtDraws.setText(String.valueOf(leagueTableRow.getDraws()));
        h.txtLoses.setText(String.valueOf(leagueTableRow.getLoses()));
        h.txtPoints.setText(String.valueOf(leagueTableRow.getPoints()));

        return convertView;
    }

    // View holder.
    static class Holder {
        /**
         * Filled once per inflated view and reused for every row that view later shows.
         */
        ImageView imageJersey;
        TextView txtTeamName;
        TextView txtPosition;
        TextView txtWins;
        TextView txtDraws;
        TextView txtLoses;
        TextView txtPoints;
        TextView tvGroup;
    }
}
