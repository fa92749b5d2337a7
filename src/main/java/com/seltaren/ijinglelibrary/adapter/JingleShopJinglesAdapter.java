/*
 * Lists jingle shop items with a title, price, buy button and play button, and tracks which row is
 * previewing through mPlayingPos and mPlayingHolder. A play click goes through onPlayButtonClick,
 * which asks for confirmation when the activity has active players. Once confirmed, startPlayer
 * marks the row and the listener's onPlay runs; a click on a playing row calls the listener's
 * onStop and then stopPlayer. getView re-creates the click listeners on each bind so they capture
 * the current item and position. The sort methods reorder the shared list in place and do not
 * redraw.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleShopModel;
import com.seltaren.ijinglelibrary.ui.settings.JingleShop;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JingleShopJinglesAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<JingleShopModel> mJingles;
	private JingleShop.JingleShopInterface mListener;
	private ViewHolder mPlayingHolder;
	/**
	 * -1 means no row is playing.
	 */
	private int mPlayingPos = -1;
	private ijingleProMain mActivity;


    public JingleShopJinglesAdapter(ijingleProMain activity,
						ArrayList<JingleShopModel> list,
						JingleShop.JingleShopInterface l) {
		
		this.mInflater = activity.getLayoutInflater();
		this.mJingles = list;
		this.mListener = l;
		this.mActivity = activity;
	}
	
	@Override
	public int getCount() {
		return mJingles.size();
	}

	@Override
	public Object getItem(int pos) {
		return mJingles.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		View v = convertView;
		final JingleShopModel item = mJingles.get(pos);
		ViewHolder holder;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.item_jingle_shop, null);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.buy = (TextView) v.findViewById(R.id.buy);
			holder.play = v.findViewById(R.id.play);
			holder.loading = v.findViewById(R.id.progressBar1);
			v.setTag(holder);
			
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// A recycled row may still show the loading indicator; it is swapped back to the play
		// button here and shown again further down only for the playing row.
		if(holder.loading.getVisibility() == View.VISIBLE){
			holder.loading.setVisibility(View.INVISIBLE);
			holder.play.setVisibility(View.VISIBLE);
		}
		
		holder.title.setText(item.getName());
		// Free items mark the whole row activated, so the layout can style it.
		if(item.isFree()){
			v.setActivated(true);
		} else
			v.setActivated(false);
		
		holder.price.setText(item.getPrice());
		// Purchased items get a disabled buy button.
		if(item.isPurchased()) {
			holder.buy.setEnabled(false);

		}else
			holder.buy.setEnabled(true);
		// Final copy of the holder for the click listeners below.
		final ViewHolder temp = holder;
		
		holder.buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onBuy(item,temp);
				
			}
		});

        holder.play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // isPlaying is the holder's own flag, set by setHolderState, so the click chooses
                // start or stop from the row's current state.
                if (temp.isPlaying) {
                   mListener.onStop(item, pos,(View)v.getParent());
                    stopPlayer(temp);
                } else {
                    // onStart marks the row playing before notifying the listener; onCancel leaves
                    // everything as it is.
                    StartPlayListener l = new StartPlayListener() {
                        @Override
                        public void onStart() {
                            startPlayer(temp, pos);
                            mListener.onPlay(item, pos,(View)v.getParent());
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    onPlayButtonClick(l);
                }
            }
        });


		// On non-tablets, rows alternate backgrounds: position 4 gives 4 % 2 = 0 and color value
		// 0, while position 5 gives 1 and the jingle_shop_item_1 color.
		if(!UserUtils.isTablet){
			int odd_even = (pos %2);
			switch(odd_even){
			case 0: //even
				v.setBackgroundColor(0);
				break;
			case 1://not even
				v.setBackgroundResource(R.color.jingle_shop_item_1);
				break;
			}
		}

        // Restores the playing look when the playing position is rebound. It shows the loading
        // indicator instead of play while the item's state equals 1, and re-points mPlayingHolder
        // at this holder because views are recycled.
        if(pos== mPlayingPos) {
            if(item.getState() == 1){
                holder.loading.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.INVISIBLE);
            }
            setHolderState(holder, true);
            mPlayingHolder = holder;

        } else
            setHolderState(holder,false);
		
		return v;
	}

    /**
     * Clears the playing position but keeps mPlayingHolder.
     */
    public void stopPlayer(ViewHolder holder) {
        setHolderState(holder,false);
        this.mPlayingPos = -1;
    }

    /**
     * The previous holder is cleared before the new one is set, so restarting on the same holder
     * leaves it playing.
     */
    public void startPlayer(ViewHolder holder, int pos) {
        this.mPlayingPos =pos;
        if (mPlayingHolder != null) {
            setHolderState(mPlayingHolder, false);
        }
        setHolderState(holder,true);
        mPlayingHolder = holder;
    }

    private void setHolderState(ViewHolder holder, boolean b) {
        holder.isPlaying = b;
        holder.play.setSelected(b);
    }

    /**
     * Clears both the holder and the position, so no row is restored as playing on the next bind.
     */
    public void resetPlayingView() {
        Log.e("IJIGLE","TEMP ERROR: jingleShopAdapter reset playing view");

        if(mPlayingHolder!=null) {
            setHolderState(mPlayingHolder, false);
         }
        mPlayingHolder = null;
        mPlayingPos = -1;

    }

    /**
     * Sorts case-insensitively by name, e.g. "beta", "Alpha" becomes "Alpha", "beta"; the list is
     * not redrawn until notifyDataSetChanged is called.
     */
    public void sortByAlphabet() {
		Collections.sort(mJingles, new Comparator<JingleShopModel>() {
		    @Override
			public int compare(JingleShopModel s1, JingleShopModel s2) {
		        return s1.getName().compareToIgnoreCase(s2.getName());
		    }
		});
	}
	
	/**
	 * Sorts by name ignoring case and then reverses, so the list ends in descending name order.
	 */
	public void sortByDate() {
		Collections.sort(mJingles, new Comparator<JingleShopModel>() {
		    @Override
			public int compare(JingleShopModel s1, JingleShopModel s2) {
		        return s1.getName().compareToIgnoreCase(s2.getName());
		    }
		});
		
		Collections.reverse(mJingles);
		
	}

	/**
	 * Public so the listener can receive it through onBuy.
	 */
	public static class ViewHolder{
		public TextView title;
		public TextView price;
		public TextView buy;
		public View play;
		public View loading;
        boolean isPlaying;
	}
	
	public ViewHolder getPlayingHolder(){
		return mPlayingHolder;
	}
	
	private int getItemPos(JingleShopModel item){
		for(int i=0;i<mJingles.size();i++){
			if(mJingles.get(i).getProductId().equals(item.getProductId()))
				return i;
		}
		return -1;
		
	}

    /**
     * With one or more active players, a confirm dialog is shown: Ok dismisses it and calls
     * onStart, and Cancel dismisses it and calls onCancel. With none, onStart runs at once.
     */
    public void onPlayButtonClick(final StartPlayListener startStreamListener) {

        if (mActivity.players.getActivePlayers().size() > 0) {
            DialogUtils.showConfirmDialog(mActivity.getString(R.string.dialog_jingle_is_on_title),
                    mActivity.getString(R.string.dialog_jingle_is_on_message), mActivity, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void onOk(Dialog alertDialog) {
                            alertDialog.dismiss();
                            startStreamListener.onStart();
                        }

                        @Override
                        public void onDismiss(Dialog alertDialog) {

                        }

                        @Override
                        public void onCancel(Dialog alertDialog) {
                            alertDialog.dismiss();
                            startStreamListener.onCancel();
                        }
                    }, "Ok", "Cancel");
        } else
            startStreamListener.onStart();

    }

	/**
	 * Callbacks carrying onPlayButtonClick's decision to start or not.
	 */
	public interface StartPlayListener {

        void onStart();

        void onCancel();
    }
	
}
