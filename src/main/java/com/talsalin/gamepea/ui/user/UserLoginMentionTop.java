/*
 * Login prompt panel, inflated from activity_login_mention, with two buttons that open the login
 * and register screens. The constructor stores the two listeners, inflates the view without
 * attaching it to the container and wires the buttons; getView hands the view to the caller to
 * place. Both buttons start their activity from the view's context with FLAG_ACTIVITY_NEW_TASK.
 * The login button also tells the right-view listener to change to USER_LOGIN_METION with true.
 */
package com.talsalin.gamepea.ui.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talsalin.gamepea.R;
import com.talsalin.gamepea.ui.fragment.DeskTopFragment;
import com.talsalin.gamepea.utils.ViewUtil;

public class UserLoginMentionTop {
private final DeskTopFragment.OnChangeViewListener onChangeRightViewListener;
private final DeskTopFragment.OnChangeViewListener changeViewListener;
	
	private Button loginBtn;
	private Button registerBtn;
	
	private View mLoginMentionView;
	

	public UserLoginMentionTop(final DeskTopFragment.OnChangeViewListener onChangeRightViewListener, final DeskTopFragment.OnChangeViewListener changeViewListener,LayoutInflater inflater,ViewGroup container) {
		this.changeViewListener = changeViewListener;
		this.onChangeRightViewListener = onChangeRightViewListener;
		// Passing false returns the inflated view unattached, so the caller decides where it is
		// added.
		mLoginMentionView =inflater.inflate(R.layout.activity_login_mention, container,false);
		
		findViewById();
		addButtonClickListener();
	}
	
	public View getView() {
		
		return mLoginMentionView; 
	}
	
	private void findViewById() {
		loginBtn = (Button) mLoginMentionView.findViewById(R.id.btn_login);
		registerBtn = (Button) mLoginMentionView.findViewById(R.id.btn_login_register);
	}
	
	private void addButtonClickListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mainIntent=new Intent(mLoginMentionView.getContext(), UserLoginActivity.class); 
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				mLoginMentionView.getContext().startActivity(mainIntent);
				// The view change is requested right after the login activity is started, without
				// waiting for the login result.
				onChangeRightViewListener.onChangeView(ViewUtil.USER_LOGIN_METION, true);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent mainIntent=new Intent(mLoginMentionView.getContext(), UserRegisterActivity.class); 
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				mLoginMentionView.getContext().startActivity(mainIntent);
			}
		});

	}

}
