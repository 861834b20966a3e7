/*
 * Binds each match of one matchday to a list row that shows a pool selector, the kickoff date and
 * time, and a bar chart of how predictions are split. The match status and whether the matchday is
 * open decide which parts of the row appear and whether a prediction can be picked. When the user
 * picks one, the row's listener writes it into the held MatchdayPool and saves the whole pool as
 * JSON through MemoryServices, keyed by matchday ID. The two update methods refresh the held
 * objects in place and then redraw the list.
 */
package com.mironor.quinielacaliente.pools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.mironor.quinielacaliente.Miscellaneous;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.custom.PoolSelector;
import com.mironor.quinielacaliente.custom.PredictionsValueFormatter;
import com.mironor.quinielacaliente.data.Match;
import com.mironor.quinielacaliente.data.MatchPool;
import com.mironor.quinielacaliente.data.Matchday;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.services.MemoryServices;

import java.util.ArrayList;

public class PoolsAdapter extends BaseAdapter {

    /**
     * One formatter instance is created per adapter and shared by every row's chart data set.
     */
    private PredictionsValueFormatter mPredictionsValueFormatter;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class Holder {
        PoolSelector poolSelector;
        BarChart chartPredictions;
        TextView txtDate;
        TextView txtTime;
    }

    private Context mContext;
    private Matchday mMatchday;
    private MatchdayPool mMatchdayPool;
    /**
     * Month names indexed from zero; the date text uses the month number minus one as the index.
     */
    private String[] mMonths;

    public PoolsAdapter(Context context, Matchday matchday, MatchdayPool matchdayPool) {
        mMatchday = matchday;
        mMatchdayPool = matchdayPool;
        mContext = context;
        mPredictionsValueFormatter = new PredictionsValueFormatter();
        mMonths = mContext.getResources().getStringArray(R.array.months_array);
    }

    @Override
    public int getCount() {
        // Row count follows the matchday's match list, and getView indexes that same list by
        // position.
        return mMatchday.getMatches().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the new pool list into the held MatchdayPool rather than swapping the reference, so
     * the object that the prediction listeners write to and save stays the same one.
     */
    public void updateMatchdayPool(MatchdayPool matchdayPool){
        mMatchdayPool.setPools(matchdayPool.getPools());
        notifyDataSetChanged();
    }

    /**
     * Copies each field into the existing Matchday object instead of replacing it, then redraws
     * every row from the new matches and open state.
     */
    public void updateMatchday(Matchday matchday){
        mMatchday.setID(matchday.getID());
        mMatchday.setActive(matchday.getActive());
        mMatchday.setMdName(matchday.getMdName());
        mMatchday.setOpen(matchday.getOpen());
        mMatchday.setMatches(matchday.getMatches());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // With no recycled row, the layout is inflated, the child views are looked up once and
        // stored in the tag; otherwise the stored holder is reused.
        if(convertView==null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pool, null);
            holder.poolSelector = (PoolSelector)convertView.findViewById(R.id.pool_selector);
            holder.chartPredictions = (BarChart)convertView.findViewById(R.id.chart_predictions);
            holder.txtDate = (TextView)convertView.findViewById(R.id.txt_date);
            holder.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else{
            holder = (Holder)convertView.getTag();
        }

        final Match match = mMatchday.getMatches().get(position);

        // Both fonts are loaded from assets on every bind, including for recycled rows.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Semibold.ttf");
        holder.poolSelector.setTypeface(font);
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        holder.txtTime.setTypeface(font);
        holder.txtDate.setTypeface(font);

        // Status 0 means not yet played: no score, "vs" in the minute slot, and the chooser and
        // chart only while the matchday is open. Status 1 is live: score and current minute are
        // shown and the chart is visible. Status 2 is finished: score shown, chart hidden. Any
        // other status leaves whatever visibility the recycled row already had.
        if(match.getStatus()==0) {
            holder.poolSelector.setScoreVisibility(View.GONE);
            holder.poolSelector.setMinuteText(mContext.getString(R.string.vs));
            if(mMatchday.getOpen()==Matchday.MATCHDAY_OPEN) {
                holder.poolSelector.setChooserEnabled(true, true);
                holder.poolSelector.setLive(false);
                holder.chartPredictions.setVisibility(View.VISIBLE);
            } else{
                holder.poolSelector.setChooserEnabled(false, false);
                holder.poolSelector.setLive(false);
                holder.chartPredictions.setVisibility(View.GONE);
            }
        } else if(match.getStatus()==1) {
            holder.poolSelector.setScoreVisibility(View.VISIBLE);
            holder.poolSelector.setChooserEnabled(false, true);
            holder.poolSelector.setLive(true);
            holder.poolSelector.setMinuteText(match.getCurrentState());
            holder.chartPredictions.setVisibility(View.VISIBLE);
        } else if(match.getStatus()==2){
            holder.poolSelector.setScoreVisibility(View.VISIBLE);
            holder.poolSelector.setChooserEnabled(false, true);
            holder.poolSelector.setLive(false);
            holder.poolSelector.setMinuteText(mContext.getString(R.string.vs));
            holder.chartPredictions.setVisibility(View.GONE);
        }

        // Element 0 is the local date and element 1 the local time. The date is split on "-", so
        // part 2 is the day and part 1 the month number; a month part of 08 picks mMonths[7], the
        // eighth name.
        ArrayList<String>dateTimeList = Miscellaneous
                .getLocalDateAndHour(match.getDate() + " " + match.getTime());
        String date[] = dateTimeList.get(0).split("-");
        holder.txtDate.setText(date[2] + mContext.getString(R.string.date_separator) + mMonths[Integer.valueOf(date[1]) - 1]);
        holder.txtTime.setText(dateTimeList.get(1));

        holder.poolSelector.setLocalTeam(match.getHomeID(), match.getHomeName());
        holder.poolSelector.setAwayTeam(match.getAwayID(), match.getAwayName());
        holder.poolSelector.setLocalScore(match.getHomeScore());
        holder.poolSelector.setAwayScore(match.getAwayScore());

        // A new listener is set on every bind so it captures this row's match; a recycled row
        // would otherwise save predictions against the match it showed before.
        holder.poolSelector.setOnPredictionListener(new PoolSelector.OnPredictionListener() {
            @Override
            public void onPredictionChanged(int prediction) {
                // Updates the existing entry for this match, or appends a new one, then persists
                // the whole MatchdayPool, not just this match, under the matchday ID.
                MatchPool matchPool = mMatchdayPool.getMatchPool(match.getID());
                if(matchPool!=null){
                    matchPool.setmID(match.getID());
                    matchPool.setPrediction(prediction);
                    matchPool.setMatchdayID(mMatchday.getID());
                    matchPool.setLeagueID(match.getLeagueID());
                    MemoryServices.setMatchdayPools(mContext, mMatchday.getID(),
                            new Gson().toJson(mMatchdayPool));
                } else{
                    MatchPool newMatchPool = new MatchPool();
                    newMatchPool.setmID(match.getID());
                    newMatchPool.setPrediction(prediction);
                    newMatchPool.setMatchdayID(mMatchday.getID());
                    newMatchPool.setLeagueID(match.getLeagueID());
                    mMatchdayPool.getPools().add(newMatchPool);
                    MemoryServices.setMatchdayPools(mContext, mMatchday.getID(), new Gson().toJson(mMatchdayPool));
                }
            }
        });

        // Shows the stored prediction for this match, or NO_PREDICTION, so a recycled row does not
        // keep the previous match's choice.
        MatchPool matchPool = mMatchdayPool.getMatchPool(match.getID());
        if(matchPool!=null)
            holder.poolSelector.setPrediction(matchPool.getPrediction());
        else
            holder.poolSelector.setPrediction(PoolSelector.NO_PREDICTION);

        // Only finished matches (status 2) show the prediction result.
        if(match.getStatus()==2)
            holder.poolSelector.setPredictionResult(true);
        else
            holder.poolSelector.setPredictionResult(false);

        ArrayList<BarEntry>entriesList = new ArrayList<>();
        float localPercent=0;
        float drawPercent=0;
        float awayPercent=0;
        // Each share is its count times 100 divided by the sum of the home, draw and away counts.
        // With integer counts the result truncates, so home 1, draw 1, away 1 gives 33, 33 and 33.
        try {
            localPercent = (match
                    .getHomePoolCount()*100)/(match.getHomePoolCount() + match
                    .getDrawPoolCount() + match.getAwayPoolCount());
            drawPercent = (match
                    .getDrawPoolCount()*100)/(match.getHomePoolCount() + match
                    .getDrawPoolCount() + match.getAwayPoolCount());
            awayPercent = (match
                    .getAwayPoolCount()*100)/(match.getHomePoolCount() + match
                    .getDrawPoolCount() + match.getAwayPoolCount());
        } catch (ArithmeticException ignored){} // no predictions yet, percentages stay at zero
        // The x index of each entry (0 home, 1 draw, 2 away) matches the order of the three labels
        // in xVals.
        BarEntry barEntryLocal = new BarEntry(localPercent, 0);
        entriesList.add(barEntryLocal);
        BarEntry barEntryDraw = new BarEntry(drawPercent, 1);
        entriesList.add(barEntryDraw);
        BarEntry barEntryAway = new BarEntry(awayPercent, 2);
        entriesList.add(barEntryAway);
        BarDataSet barDataSet = new BarDataSet(entriesList, "Pools");
        barDataSet.setColor(mContext.getResources().getColor(R.color.green_color));
        ArrayList<BarDataSet>barDataSetArrayList = new ArrayList<>();
        barDataSetArrayList.add(barDataSet);
        barDataSet.setValueTextSize(10f);
        barDataSet.setBarSpacePercent(30f);
        barDataSet.setValueTextColor(mContext.getResources().getColor(android.R.color.tertiary_text_light));
        // Values are drawn above each bar through the shared formatter; axis labels, grid lines,
        // description and legend are all turned off below, so these values are the only text on
        // the chart.
        barDataSet.setValueFormatter(mPredictionsValueFormatter);

        // These labels only define the three x positions; setDrawLabels(false) on the x axis keeps
        // them from being shown.
        ArrayList<String>xVals = new ArrayList<>();
        xVals.add("1.Q");
        xVals.add("2.Q");
        xVals.add("3.Q");

        BarData barData = new BarData(xVals, barDataSetArrayList);

        holder.chartPredictions.setDrawBarShadow(false);
        holder.chartPredictions.setDrawValueAboveBar(true);
        holder.chartPredictions.setDescription("");
        // The chart draws per-bar values only while the entry count stays below this limit, so
        // three bars against a limit of four keeps them visible.
        holder.chartPredictions.setMaxVisibleValueCount(4);
        holder.chartPredictions.setPinchZoom(false);
        holder.chartPredictions.setDrawGridBackground(false);

        XAxis xAxis = holder.chartPredictions.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = holder.chartPredictions.getAxisLeft();
        leftAxis.setLabelCount(4);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar so the value text drawn above it fits.
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = holder.chartPredictions.getAxisRight();
        rightAxis.setLabelCount(4);
        rightAxis.setSpaceTop(15f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);

        // Data is set before the animation starts; the Y animation replays on every bind, so the
        // bars grow again each time a row is rebound.
        holder.chartPredictions.setData(barData);
        holder.chartPredictions.animateY(1500);

        Legend legend = holder.chartPredictions.getLegend();
        legend.setEnabled(false);

        return convertView;
    }

}
