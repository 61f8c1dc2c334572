/*
 * Shows the signed-in account's ID, its name or a login/upgrade button, a guest password row and a
 * round avatar, and routes taps to account binding, a feedback message and logout. onCreateView
 * reads the SDK's current token, picks the game name from saved state or arguments, and builds the
 * button drawable. A listener registered with the SDK redraws the name and avatar on the UI thread
 * whenever the token changes, and onDestroy unregisters it. The avatar is decoded by an AsyncTask
 * into a static bitmap, which onPostExecute swaps in after recycling the previous one and
 * onDestroyView recycles.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.IElnolinListener;
import com.quadara.elnolin.android.IElnolinListenerStub;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.ImageFileUtils;
import com.quadara.elnolin.android.utils.Logger;
import com.quadara.elnolin.android.widget.CircleBitmapDrawable;
import com.quadara.elnolin.android.widget.CircleColorDrawable;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * show user info
 */
public final class UserInfoFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Key used both in fragment arguments and in saved instance state to carry the game name.
     */
    public static final String BUNDLE_GAME_NAME = "bundle_name"; 
    
    private ImageView mImageAvatar;
    private TextView mPsw;
    private TextView mTitle;
    private CustomTextView mTxtName;
    /**
     * Replaced by the listener on every token change; the avatar task and the feedback message
     * read whatever token is current.
     */
    AccessToken mAccessToken = null;
    /**
     * Built once in onCreateView and reused by the listener, so both paths give the name view the
     * same button look.
     */
    private StateListDrawable mLoginDrawable;

    private CustomButton2View btnSave;
    private String mGameName; 

    /**
     * Static, so it is shared by every instance of this fragment and outlives each view;
     * getUserImage hands it out without an instance.
     */
    private static Bitmap mAvatarBitmap;
    /**
     * A task cancelled with cancel(false) still finishes doInBackground, but AsyncTask then calls
     * onCancelled instead of onPostExecute, so its bitmap never reaches the view.
     */
    private AsyncTask mAsyncTask;

    /**
     * Keeps the new token. An unbound guest gets the clickable login button and any other token
     * its name as plain text, then the avatar is reloaded.
     */
    private IElnolinListener mCallback = new IElnolinListenerStub() {
        @Override
        public void onTokenChange(final AccessToken token) {
            // Posting to the UI thread lets the callback arrive on any thread; a null token, or a
            // fragment no longer attached to an activity, is dropped.
            if (token != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccessToken = token;
                        mTxtName.setText(token.getName());
                        // A guest with getBind() of zero or less gets the button; a guest with a
                        // positive value is shown like any other account.
                        if ("GUEST".equals(token.getType()) && token.getBind() <= 0) {
                            mTxtName.setOnClickListener(UserInfoFragment.this);
                            mTxtName.setEnabled(true);
                            // setBackground exists only from API 16 (Jelly Bean); older releases
                            // fall back to setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                mTxtName.setBackground(mLoginDrawable);
                            else
                                mTxtName.setBackgroundDrawable(mLoginDrawable);
                            
                            mTxtName.setText("LOGIN");
                            mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.white));
                        } else {
                            // Resource 0 clears the background, removing the button look set on
                            // the guest path.
                            mTxtName.setBackgroundResource(0);
                            mTxtName.setEnabled(false);
                            mTxtName.setText(token.getName());
                            mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                                    R.color.orange));
                        }
                        // Cancels any avatar load still running and starts one for the new token.
                        updateAvatar();
                    }
                });
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreateView ahead of the arguments, so the game name survives recreation.
        outState.putString(BUNDLE_GAME_NAME, mGameName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no token the hosting activity is closed and the fragment gets no view.
        mAccessToken = ElnolinSdk2.getInstance().getAccessToken();
        if (mAccessToken == null) {
            getActivity().finish();
            return null;
        }
        // Saved state takes priority; with neither state nor arguments mGameName stays null and
        // the feedback text reads "Game : null".
        if (savedInstanceState != null){
        	mGameName = savedInstanceState.getString(BUNDLE_GAME_NAME);
        }else{
        	if(getArguments()!= null){
        		mGameName = getArguments().getString(BUNDLE_GAME_NAME);
        	}
        }
        final View view = inflater.inflate(R.layout.fragment_user_info,
                container, false);
        
        view.findViewById(R.id.logout).setOnClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mPsw = (TextView) view.findViewById(R.id.txt_password);
        mImageAvatar = ((ImageView) view.findViewById(R.id.image_avatar));

        mTxtName = (CustomTextView) view.findViewById(R.id.txt_name);

        final Drawable nextNormalDrawable = DrawableColorUtil
                .getInstance(getContext()).getHalfCircleDrawable(
                        R.color.primary);
        final Drawable nextClickDrawable = DrawableColorUtil
                .getInstance(getContext()).getHalfCircleDrawable(
                        R.color.primary_dark);
        final Drawable nextEnableDrawable = DrawableColorUtil
                .getInstance(getContext()).getHalfCircleDrawable(
                        R.color.grey_d7, R.dimen.padding_1dp, 0);

        // StateListDrawable uses the first matching state set, so disabled comes before pressed
        // and the empty set, which matches every state, must be last; a disabled view that is
        // pressed therefore shows the grey drawable.
        mLoginDrawable = new StateListDrawable();
        mLoginDrawable.addState(new int[] { -android.R.attr.state_enabled },
                nextEnableDrawable);
        mLoginDrawable.addState(new int[] { android.R.attr.state_pressed },
                nextClickDrawable);
        mLoginDrawable.addState(new int[] {}, nextNormalDrawable);

        if ("GUEST".equals(mAccessToken.getType())) {
            
        	// A positive getBind() shows the plain name; otherwise the view becomes the upgrade
        	// button and the avatar shows the guest icon.
        	if (mAccessToken != null && mAccessToken.getBind() > 0) {
        	    mTxtName.setText(mAccessToken.getName());
        	} else {
        	    mTxtName.setOnClickListener(this);
                mTxtName.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mTxtName.setBackground(mLoginDrawable);
                else
                    mTxtName.setBackgroundDrawable(mLoginDrawable);
                
                mTxtName.setText(getResources().getString(R.string.upgrade));
                mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.white));
                
                mImageAvatar.setImageResource(R.mipmap.icon_gust_profile);
        	}
        	
        } else {
            // Non-guest accounts get a non-clickable orange name and a grey circle behind the
            // avatar.
            mTxtName.setBackgroundResource(0);
            mTxtName.setEnabled(false);
            mTxtName.setText(mAccessToken.getName());
            mTxtName.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.orange));
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mImageAvatar
                        .setBackground(new CircleColorDrawable(ContextCompat
                                .getColor(getContext(), R.color.grey_d7)));
            else
                mImageAvatar
                        .setBackgroundDrawable(new CircleColorDrawable(
                                ContextCompat.getColor(getContext(),
                                        R.color.grey_d7)));
            
        }

        // Without a profile URL no load starts, leaving the guest icon or the empty grey circle.
        if (mAccessToken != null
                && !TextUtils.isEmpty(mAccessToken.getProfileUrl())) {
            updateAvatar();
        }

        // A uid of 12345 shows as "ID: 12345".
        mTitle.setText("ID: " + mAccessToken.getUid());

        // The password row is shown only for guests whose password is not null.
        if (mAccessToken.getPassword() != null
                && mAccessToken.getType().equals("GUEST")){
            mPsw.setVisibility(View.VISIBLE); 
            mPsw.setText("Psw: " + mAccessToken.getPassword());
        } else {
            mPsw.setVisibility(View.GONE); 
        }
        
        // 隐藏 Guest 登录的相关信息
        if (ElnolinSdk2.getInstance().getGuestLoginHideState()){
        	// Placed after the visibility choices above so this flag overrides them.
        	mPsw.setVisibility(View.GONE); 
        	mTxtName.setVisibility(View.GONE);
        }

        // Paired with unregisterListener in onDestroy rather than in onDestroyView.
        ElnolinSdk2.getInstance().registerListener(mCallback);

        view.findViewById(R.id.btn_choose_history).setOnClickListener(this);
        view.findViewById(R.id.btn_choose_phone).setOnClickListener(this);
        return view;
    }

    /**
     * Null until a load yields a bitmap, and recycled once onDestroyView runs.
     */
    public static Bitmap getUserImage() {
        return mAvatarBitmap;
    }
    @Override
    public void onDestroyView() {
        // Stops the running load so its result is not applied to a view being torn down.
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }
        // Frees the avatar's pixel memory now rather than waiting for garbage collection.
        if (mAvatarBitmap != null) {
            mAvatarBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ElnolinSdk2.getInstance().unregisterListener(mCallback);
        mAsyncTask = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // R.id values of a library module are not constants, so no switch
        int id = view.getId();
        // This button returns without any action.
        if (id == R.id.btn_choose_history) {
            return;
        }
        if (id == R.id.txt_name) {
            // The binding_account flag reaches HomeFragment through its arguments.
            final Bundle args = new Bundle();
            args.putBoolean("binding_account", true);
            FragmentSwitcher.addFragment(getActivity(),
                    HomeFragment.class, this, args);
        } else if (id == R.id.btn_choose_phone) {
			try {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL , new String[]{"support@feedback.example"}); 
				String msg ="";
	            // Builds one "key : value" line per field; uid 42, name player1 and type GUEST
	            // give "UID : 42", "Name : player1", "Type : GUEST".
	            msg += "Game : " + mGameName + "\n";
	            msg += "SDK Version : 2.2.3.15\n";
	            msg += "UID : " + mAccessToken.getUid() + "\n";
	            msg += "Name : " + mAccessToken.getName() + "\n";
	            msg += "Type : " + mAccessToken.getType() + "\n";
	            
	            Logger.sendLog(getActivity(), 
	            		new String[]{"feedback@mail.example"}, msg, "Feedback from:GameSdk ");
				
			} catch (Exception e) {
				// Any failure while building or sending is printed, and the tap has no further
				// effect.
				e.printStackTrace();
			}
        } else if (id == R.id.logout) {
			// The SDK session is dropped first; the Facebook session is logged out only once its
			// SDK has initialized, and only after that does the activity close.
			ElnolinSdk2.getInstance().requestLogout();
			
			ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
				@Override
				public void onInitialized() {
					LoginManager.getInstance().logOut();
					// The init callback may come after the fragment has detached, so the activity
					// is checked first.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
        }
    }

    private void updateAvatar() {
        // Ensures only the newest load can apply its bitmap.
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(false);
        }
        mAsyncTask = new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... objects) {
                Bitmap bitmap = null;
                // A detached fragment yields a null bitmap without touching the network or disk.
                if (getActivity() != null){
                    // Reads mAccessToken when the task runs, so a token set by the listener in the
                    // meantime is the one loaded.
                    final String profile = mAccessToken.getProfileUrl();
                    bitmap = ImageFileUtils.getBitmap(getActivity(), profile);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The old bitmap is unset from the view before it is recycled, so the view never
                // draws a recycled bitmap.
                if(getActivity() != null){
                    if (mAvatarBitmap != null && !mAvatarBitmap.isRecycled()) {
                        mImageAvatar.setImageBitmap(null);
                        mAvatarBitmap.recycle();
                    }
                    // A null result leaves the field null and, if an older bitmap was cleared, the
                    // view empty.
                    mAvatarBitmap = bitmap;
                    if (mAvatarBitmap != null) {
                        mImageAvatar
                                .setImageDrawable(new CircleBitmapDrawable(
                                        mAvatarBitmap, 0));
                    }
                }else {
                    // No view will show this bitmap, so it is recycled here rather than kept.
                    if (bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
        };
        mAsyncTask.execute();
    }
}
