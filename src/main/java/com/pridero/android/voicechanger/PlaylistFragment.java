/*
 * Shows the recordings held by RecordingList as a checkable list and lets a tap pick one. onAttach
 * keeps the host activity, whose appDir refresh reads. onActivityCreated binds a SimpleAdapter to
 * the list object returned once by RecordingList.getRecordings() and then calls refresh. Refresh
 * reloads from disk, and each tap changes the selection; both then call notifyDataSetChanged so
 * the rows are drawn again from that same list.
 */
package com.pridero.android.voicechanger;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;

/*
 * Playlist fragment: the recordings of RecordingList, one row each with its check mark, name and
 * length.
 */
public class PlaylistFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	VoiceChangerActivity activity;
	
	// UI
	ListView playlistListView;
	SimpleAdapter playlistAdapter;
	
	/**
	 * Reloads the recordings from appDir. Before onActivityCreated there is no list yet; it
	 * refreshes itself then.
	 */
	void refresh()
	{
		if (playlistAdapter != null) {
			RecordingList.load(activity.appDir);
			playlistAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each key feeds the view id at the same index: a row map's "checked" value goes to the
		// check box, and "filename" and "length" go to the two text views.
		playlistAdapter = new SimpleAdapter(getActivity(), RecordingList.getRecordings(), R.layout.playlist_row,
				new String[] { "checked", "filename", "length" },
				new int[] { R.id.RowCheckBox, R.id.RowNameTextView, R.id.RowLengthTextView });
		// The list is looked up in the activity's whole view tree, so this fragment's inflated
		// layout must already be in it; onActivityCreated runs after onCreateView, so it is.
		playlistListView = (ListView)getActivity().findViewById(R.id.PlaylistListView);
		playlistListView.setAdapter(playlistAdapter);
		playlistListView.setOnItemClickListener(this);
		refresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host.
		this.activity = (VoiceChangerActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container to place it in, the fragment makes no view.
		if (container == null) {
	        return null;
	    }
	    return inflater.inflate(R.layout.playlist_fragment, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the tapped row keeps its check mark.
		RecordingList.select(position);
		playlistAdapter.notifyDataSetChanged();
	}
}
