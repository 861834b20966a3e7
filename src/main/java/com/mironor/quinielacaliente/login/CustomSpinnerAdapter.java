/*
 * Supplies the rows of a spinner from the states_array string resource, drawing each row from the
 * custom_spinner_style layout in bold Open Sans. The array is loaded once in the constructor, and
 * getState and getPosition map between a row index and its state name.
 */
package com.mironor.quinielacaliente.login;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

public class CustomSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mStates;
    private Context mContext;
	
	public CustomSpinnerAdapter(Context context) 
	{
		mInflater = LayoutInflater.from(context);
        mContext = context;
		mStates = context.getResources().getStringArray(R.array.states_array);
	}

	@Override
	public int getCount() 
	{
		return mStates.length;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the index itself, boxed, rather than the state string; callers that want the
		// text use getState.
		return position;
	}
	
	public String getState(int position)
	{
		return mStates[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ListContent holder;
		if(convertView == null)
		{
			// A newly inflated row keeps a ListContent holder as its tag, so a recycled
			// convertView skips findViewById.
			convertView = mInflater.inflate(R.layout.custom_spinner_style,null);
			holder = new ListContent();
			
			holder.name = (TextView)convertView.findViewById(R.id.textView1);

            convertView.setTag(holder);
		}
		else
		{
			holder = (ListContent)convertView.getTag();
		}
		
		Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        holder.name.setTypeface(myFont);
		holder.name.setText(mStates[position]);


		return convertView;
	}
	
	public int getPosition(String value)
	{
		for(int i = 0; i < mStates.length; i++)
		{
			if(mStates[i].equals(value))
			{
				return i;
			}
		}
		// Returns 0 both for the first entry and for a value not in the array, so an unknown state
		// selects the first row.
		return 0;
	}
	
	static class ListContent
	{
		TextView name;
	}
}
