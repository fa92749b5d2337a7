package com.seltaren.ijinglelibrary.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.engine.PlayerFc;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.CreatePlayerViewInterface;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.PlayerViewTag;
import com.seltaren.ijinglelibrary.utils.Constants;

import java.util.List;

/**
 * Class that instantiates and fills the players. Handles the view holder pattern
 */
public class CreatePlayersAdapter extends RecyclerView.Adapter<CreatePlayersAdapter.PlayerViewHolder>{
	private CreatePlayerViewInterface mListener;
	/** A tag for the {@link View}, used to set the position on the screen for the player*/
	public static final int TAG_VIEW_POS = 101;
	/** The delay between animations in miliseconds.*/
	public static final int DELAY_ANIM = 80;
	/**
	 * This default is replaced in the constructor. mTranspBg is used only for empty slots.
	 */
	private int mBg = R.drawable.player_purple;
	private int mTranspBg = R.drawable.player_transp;
	
	/** The list of players on the current layout*/	
	private List<Player> mPlayers;
	private int mDuration = 250;
	private Interpolator mInterpolator = new LinearInterpolator();
	/**
	 * Starting at -1 means position 0 counts as new when only first appearances animate.
	 */
	private int mLastPosition = -1;
	private boolean mIsFirstOnly = true;
	private boolean mUseAnimation = true;
	private boolean mIsFromSingleAdd = false;
	private boolean mSingleAddAnimation = false;
	/**
	 * Until setLastAnimPos is called, any position below 1000 may animate.
	 */
	private int mLastAnimPos = 1000;
	private ijingleProMain mMainActivity;
	private JingleColumn mJColumn;

	/**
	 * Constructor that creates the adapter and sets all the necessary items.
	 * @param players The players on each jingle
	 * @param bg The background resource for the players
	 */
	public CreatePlayersAdapter(List<Player> players, int bg, ijingleProMain act, JingleColumn jCol){		
		mPlayers = players;
		mBg = bg;
		mMainActivity = act;
		mJColumn = jCol;
	}
	
	@Override
	public int getItemCount() {		
		int size;
		// With fewer than PLAYERS_PER_COLUMN players, empty slots pad the column up to that count.
		// Below MAX_PLAYERS_PER_COLUMN, one extra slot holds the add-new button. At or above the
		// maximum there are no extra slots. For example, with a minimum of 8, 3 players give 8
		// rows and 9 players give 10.
		if(mPlayers.size() < PlayersListManager.PLAYERS_PER_COLUMN)
			size = PlayersListManager.PLAYERS_PER_COLUMN;
		else if(mPlayers.size() >= PlayersListManager.PLAYERS_PER_COLUMN && mPlayers.size() < PlayersListManager.MAX_PLAYERS_PER_COLUMN)
			size = mPlayers.size() + 1;
		else{
			if(mPlayers.size() == 0)
				size = PlayersListManager.PLAYERS_PER_COLUMN;
			else
				size = mPlayers.size();
		}		
		return size;
	}

	/**
	 * Method that sets the players and updates the player view after a RecycleView event occurs.
	 */
	@Override
	public void onBindViewHolder(PlayerViewHolder playerHolder, int pos) {		
		// Positions past the list get a fresh empty Player on every bind, and it is never added to
		// mPlayers.
		if(pos < mPlayers.size()){
			//get the player settings
			Player player = mPlayers.get(pos);
			//set view position
			playerHolder.setPosition(pos);
			//also set the view to the player object, so it can be used outside the adapter
			Player p = mPlayers.get(pos);
			// p.view is overwritten on each bind, so it follows whichever holder last showed this
			// player.
			p.view = playerHolder.mView;			
			initPlayerSettings(player, playerHolder);
			
			//if it is single add, animate the player if it should be plased after the current visible list
			if(mIsFromSingleAdd && mSingleAddAnimation)
				mUseAnimation = true;
			
			//animate the player if the position is bellow the visible count and it should be animated and ...		
			if(mUseAnimation 
					&& pos < mLastAnimPos 
					&& (!mIsFirstOnly || pos > mLastPosition)
					|| (mIsFromSingleAdd && pos > mLastAnimPos && mUseAnimation)){
				// && binds tighter than ||. It animates when animation is on, pos is below
				// mLastAnimPos, and either every bind animates or pos is past mLastPosition. It
				// also animates a single add past mLastAnimPos.
				for(Animator anim : getAnimators(playerHolder.itemView)) {
					// Staggered start: position 3 starts 3 × 80 = 240 ms after binding.
					anim.setStartDelay(pos * DELAY_ANIM);
					anim.setDuration(mDuration).start();
					anim.setInterpolator(mInterpolator);
				}
				mLastPosition = pos;
				// Cleared after the first animated bind, so a single add animates one row only.
				mIsFromSingleAdd = false;
			}			
			if(mListener != null){
				//pass the player to the acvitivty
				mListener.onNewPlayerViewCreated(player,null);	
			}
		}else{//for empty players
			Player p = new Player();
			p.position = pos;
			p.setEmpty(true);
			playerHolder.setPosition(pos);
			initEmptyPlayer(playerHolder, p);
		}	
		
	}

	public static class PlayerViewHolder extends RecyclerView.ViewHolder{
		//player view
        View mView;
        //player title
        TextView mTitle;
        //time played
    	TextView mPlayTime;
    	//stop, start etc
    	TextView mStatus;
    	//time left to finish
    	TextView mTimeLeft;
    	//playing loop source
    	ImageView mSource;
    	//player has ducking
    	ImageView mDucking;
    	
    	RelativeLayout mProgress;
    	RelativeLayout mAddNew;
        
        PlayerViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            //set the player elements
            mTitle = (TextView) itemView.findViewById(R.id.sound_title);
            mPlayTime = (TextView) itemView.findViewById(R.id.curr_time);
            mStatus = (TextView) itemView.findViewById(R.id.status);
            mTimeLeft = (TextView) itemView.findViewById(R.id.loop_time);
            mSource = (ImageView) itemView.findViewById(R.id.mp_source);
            mDucking = (ImageView) itemView.findViewById(R.id.duck_on);
            mProgress = (RelativeLayout) itemView.findViewById(R.id.player_progress);
            mAddNew = (RelativeLayout) itemView.findViewById(R.id.add_new_layout);
        }
        
        /**
		 * Method that sets the position of the view to the viewtag
		 * @param pos Position of the player on the screen
		 */
    	public void setPosition(int pos){
    		//set the view position for later use(reuse and so on)
    		PlayerViewTag tag = (PlayerViewTag) mView.getTag();
    		// The tag is created once per view and survives recycling; only its position changes.
    		// onViewAttachedToWindow casts this tag, so every view must be bound through
    		// setPosition first.
    		if(tag == null){
    			tag = new PlayerViewTag();
    			mView.setTag(tag);
    		}
    		tag.setPosition(pos);
    	}
    }
	
	@Override
	public PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {		
	   
        View v = createView(viewGroup);
        PlayerViewHolder pvh = new PlayerViewHolder(v);        
        // Sizes are applied once per holder at creation, not on rebind, so they must not depend on
        // the bound player.
        setViewTextSize(pvh);       
        return pvh;
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {		
		super.onAttachedToRecyclerView(recyclerView);
	}
	
	/**
	 * Sets the duration of the initial animation
	 * @param duration Duration of statement per item
	 */
	public void setDuration(int duration) {
		mDuration = duration;
    }
	
	/**
	 * Sets the interpolator for the animation
	 * @param interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }	

	/***
	 * Sets the starting position for the animation
	 * @param start
	 */
    public void setStartPosition(int start) {
        mLastPosition = start;
    }
    
    /**
     * Animator, creates an animation from left to right to animate the player.
     * @param view The view to animate
     * @return An animator with from left to right animation. 
     */
    public Animator[] getAnimators(View view) {    	
    	//set view to left
    	ObjectAnimator.ofFloat(view, "translationX", -PlayerConst.getInstance().getPlayerWidth()).setDuration(0).start();
    	//animate to initial position
       ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", -PlayerConst.getInstance().getPlayerWidth(), 0);
        // The view has already been jumped one player width to the left, so it stays hidden there
        // during the start delay. The returned animator slides it back to 0.
        return new ObjectAnimator[]{translateX};
    }
    
    /**
     * Sets whether AnimationAdapteris should animate when it's first created
     * @param firstOnly animate only if is first time on screen or not
     */
    public void setFirstOnly(boolean firstOnly) {
        mIsFirstOnly = firstOnly;
    }
    
    /**
     * Set the position until animation can be used
     * @param pos 
     */
    public void setLastAnimPos(int pos){
    	mLastAnimPos = pos;
    }
    
    /**
     * Sets if animation can be used or not
     * @param flag Whenever is an animation or not
     */
    public void setUseAnim(boolean flag){
    	mUseAnimation = flag;
    }
    
    
    /**
     * Sets listener for the {@link CreatePlayerViewInterface}
     * @param l
     */
    public void setListener(CreatePlayerViewInterface l){
    	mListener = l;
    }
    
    /**
     * Create the player view, inflate it
     * @param viewGroup The viewgroup for the view to be added
     * @return The view
     */
    private View createView(ViewGroup viewGroup){
    	//inflate the view for the player   
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.player, viewGroup, false);
        //set the size of the player
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, PlayerConst.getInstance().getPlayerHeight());        
        v.setLayoutParams(params);        
        v.setBackgroundResource(mBg);        
        return v;
    }
    
    /**
     * Method that sets the text size to the player texts and player image resources
     * @param holder The viewholder to set the sizes
     */
    private void setViewTextSize(PlayerViewHolder holder){
    	PlayerConst pConst = PlayerConst.getInstance();
    	//calculate the sizes with the const playerconst, difference sizes for different screen resolutions
        holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, pConst.getTitleTxtSize());
    	holder.mPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, pConst.getTimeTxtSize());
    	//set this width for the text, for the time to be on the same position
    	holder.mPlayTime.getLayoutParams().width = pConst.getTimeTxtWidth();
    	holder.mStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, pConst.getTimeTxtSize());
    	holder.mTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, pConst.getTimeTxtSize());    	
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mTimeLeft.getLayoutParams();
    	// t is the time text size plus one density unit. For example, 20 px at density 2.0 gives
    	// 22. That value is both the loop icon's square size and the extra width beside the text.
    	int t = (int) (pConst.getTimeTxtSize() + Constants.density);
    	// Measuring a fixed template keeps the width constant as the digits change.
    	params.width = (int) (holder.mTimeLeft.getPaint().measureText("-00:000") + t);    	
    	//set the looping img same size as the player text
    	Drawable d = holder.mTimeLeft.getContext().getResources().getDrawable(R.drawable.loop_img2);
    	d.setBounds(0, 0, t, t);
    	holder.mTimeLeft.setCompoundDrawables(d, null, null, null);
    	
    	//get image sizes    	
        int smallImgH = pConst.getTimeTxtSize() + (int) (1 * Constants.density);
        // Both icons are square, with the same size as smallImgH.
        int smallImgW = pConst.getTimeTxtSize() + (int) (1 * Constants.density);
        holder.mSource.getLayoutParams().width = smallImgH;
        holder.mSource.getLayoutParams().height = smallImgH;        
        holder.mDucking.getLayoutParams().width = smallImgW;
        holder.mDucking.getLayoutParams().height = smallImgH;
    }
    
    /**
     * Method that initialize the player settings, ducking, looping, source
     * @param player The players class
     * @param holder The viewholder
     */
    private void initPlayerSettings(Player player, PlayerViewHolder holder){
    	// Holders move between empty and real slots, so the add-new overlay is hidden here for
    	// real players, and what initEmptyPlayer hides is shown again.
    	holder.mAddNew.setVisibility(View.GONE);
    	holder.mTitle.setVisibility(View.VISIBLE);
    	holder.mPlayTime.setVisibility(View.VISIBLE);
    	holder.mStatus.setVisibility(View.VISIBLE);
    	holder.mProgress.setVisibility(View.VISIBLE);
    	holder.mView.setBackgroundResource(mBg);
    	PlayerFc.setPlayerDucking(player);    	
    	PlayerFc.setPlayerLooping(player);
    	PlayerFc.setPlayerSource(holder.mSource, player.sound);
    	holder.mView.setPressed(false);
    	
    	//if player is playing or get the current player time to show
    	if(player.isPlaying()){
    		holder.mView.setSelected(true);
    	}else{
    		PlayerFc.setPlayerTime(player);
    		holder.mView.setSelected(false);
    	}
    }
    
    /**
     * Method to initialize an empty player. Each column has a minimum number of players,
     * rest of the players needs to be created, but these players are empty.
     * @param holder The viewholder
     * @param p The player
     */
    private void initEmptyPlayer(PlayerViewHolder holder, Player p){
    	//only show add new player button once the minimum player places of the column are filled
    	if(mPlayers.size() == 0 || mPlayers.size() < PlayersListManager.PLAYERS_PER_COLUMN)
    		holder.mAddNew.setVisibility(View.GONE);
    	else
    		holder.mAddNew.setVisibility(View.VISIBLE);
    	
    	//hide all elements
    	holder.mDucking.setVisibility(View.GONE);
    	holder.mPlayTime.setVisibility(View.GONE);
    	holder.mSource.setVisibility(View.GONE);
    	holder.mTitle.setVisibility(View.GONE);
    	holder.mView.setBackgroundResource(mTranspBg);
    	holder.mStatus.setVisibility(View.GONE);
    	holder.mProgress.setVisibility(View.GONE);
    	
    	// Empty slots pass their column to the listener; real players pass null.
    	p.view = holder.mView;
    	
    	if(mListener != null){
			mListener.onNewPlayerViewCreated(p,mJColumn);	
		}
    }
    
    /**
     * Method when the adapter is detached from the recycler view
     */
    @Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {  
  	
    	super.onDetachedFromRecyclerView(recyclerView);
  		Log.e("IJIGLE", "RecycleViewAdapeter -> onDetachedFrom... ");
  	}
    
    //on view scrolled out off screen
    @Override
    public void onViewDetachedFromWindow(PlayerViewHolder holder) {
	  	super.onViewDetachedFromWindow(holder);  	  	
	  	//stop any running animation for this view, if scrolled down during the animation, it may hang it
	  	holder.mView.clearAnimation();	  	
  	}
    
    //on view back on screen, re-start animation
    @Override
	public void onViewAttachedToWindow(PlayerViewHolder holder) {
		super.onViewAttachedToWindow(holder);		
		// pos can be a placeholder index, so only positions inside mPlayers restart player
		// animations.
		int pos = ((PlayerViewTag)holder.mView.getTag()).getPosition();		
		if(pos < mPlayers.size()){
			Player p = mPlayers.get(pos);
			if(p.isPaused())
				p.startPauseAnim();
			
			if(p.state == Player.State.LOOPING){
		   	    Animation blinkView = AnimationUtils.loadAnimation(holder.mView.getContext(), R.anim.player_blink);
				holder.mTimeLeft.startAnimation(blinkView);
			}
		}			
	}
    
    /**
     * Single player add and no animation
     * @param player The player to be added
     */
    public void notifyItemInsertedAtBottomWithoutAnimation(Player player){
    	// With both single-add flags false, binding the new row follows only mUseAnimation.
    	mIsFromSingleAdd = false;
    	mSingleAddAnimation = false;
    	int oldCount = getItemCount();
    	mPlayers.add(player);
    	// The new player is inserted at its index and pushes the slot below it down. For example,
    	// 7 players become 8 with position 7 notified.
    	notifyItemInserted(mPlayers.size() - 1);
    	// Where the item count stayed (a short column, or the maximum reached), the pushed-down last
    	// slot goes; else it is bound again, to show the add-new button.
    	if(getItemCount() == oldCount)
    		notifyItemRemoved(oldCount);
    	else
    		notifyItemChanged(mPlayers.size());
    }
    
    /**
     * Single player add and animation
     * @param player The player to be added
     */
    public void notifyItemInsertedAtBottomWithAnimation(Player player){    	
    	mIsFromSingleAdd = true;
    	int oldCount = getItemCount();
    	mPlayers.add(player);
    	// mIsFromSingleAdd stays set until an animated bind clears it.
    	mSingleAddAnimation = true;
    	notifyItemInserted(mPlayers.size() - 1);
    	mSingleAddAnimation = false;
    	//the pushed-down last slot goes, or shows the add new button
    	if(getItemCount() == oldCount)
    		notifyItemRemoved(oldCount);
    	else
    		notifyItemChanged(mPlayers.size());
    }
}
