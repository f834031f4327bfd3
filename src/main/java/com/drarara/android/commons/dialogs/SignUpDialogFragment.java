/*
 * Turns the shared login/sign-up dialog into a sign-up form. It shows the name and
 * confirm-password fields, relabels the submit button, turns the forgot link into a terms-of-use
 * link and wires both to their listeners. isInputValid updates the live strength and match labels
 * and returns true only when the email is valid, no field is blank and both passwords match.
 */
package com.drarara.android.commons.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarara.android.commons.ColorIds;
import com.drarara.android.commons.DimenIds;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpDialogFragment extends AbsLoginSignUpDialogFragment {
	public static final String TAG = SignUpDialogFragment.class.getName();
	
	/**
	 * One pattern each for lowercase letters, uppercase letters and digits; the number of classes
	 * found gives the diversity bonus.
	 */
	private List<Pattern> passwordPatterns;
	private EditText passwordConfirmField;
	private TextView passwordMatchView;
	private TextView passwordQualityView;
	EditText nameField;
	private int pwdOkayColor;
	
	public static SignUpDialogFragment newInstance() {
		SignUpDialogFragment instance = new SignUpDialogFragment();
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pwdOkayColor = getResources().getColor(ColorIds.pwd_okay);
		passwordPatterns = new ArrayList<Pattern>(3);
		passwordPatterns.add(Pattern.compile("[a-z]"));
		passwordPatterns.add(Pattern.compile("[A-Z]"));
		passwordPatterns.add(Pattern.compile("\\d"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		nameField = (EditText)view.findViewById(ViewIds.name);
		passwordConfirmField = (EditText)view.findViewById(ViewIds.password_confirm);
		passwordQualityView = (TextView)view.findViewById(ViewIds.pwd_quality);
		passwordMatchView = (TextView)view.findViewById(ViewIds.pwd_match);		
		
		setRightPadding(emailField, DimenIds.sign_up_edit_email_padding_right);
		setRightPadding(passwordField, DimenIds.sign_up_edit_pwd_padding_right);	
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The base class's shared watcher also listens to the two sign-up-only fields, so edits to
		// them are seen just like edits to email and password.
		nameField.addTextChangedListener(watcher);
		passwordConfirmField.addTextChangedListener(watcher);
		
		positiveButton.setText(StringResources.sign_up_now);
		nameField.setVisibility(View.VISIBLE);
		getView().findViewById(ViewIds.password_confirm_group).setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(new SignUpSubmitListener(this));
		forgotLink.setText(StringResources.terms_of_use);
		forgotLink.setOnClickListener(new TermsOfUseListener(this));
	}
	
	@Override
	protected final boolean isInputValid() {
		boolean valid = true;
		// the email is validated first; the blank checks only run for a valid email
		boolean fieldsValid = validateEmail(emailField) && !isBlank(passwordField) && !isBlank(nameField) && !isBlank(passwordConfirmField);
		
		// Password quality
		String password = getTrimmedText(passwordField);
		if (TextUtils.isEmpty(password)) {
			passwordQualityView.setVisibility(View.INVISIBLE);
		} else {
			// check for strength
			HashMap<Character, Integer> map = new HashMap<Character, Integer>();
			// Each character adds 5 divided by how often it has occurred so far, with integer
			// division: 5 the first time, 2 the second, 1 the third to fifth, then 0. For example,
			// "aab" scores 5+2+5 = 12.
			int score = 0;
			for (int i=0; i<password.length(); i++) {
				Character c = password.charAt(i);
				Integer num = map.get(c);
				if (num == null) {
					num = Integer.valueOf(1);
				} else {
					num = num + 1;
				}
				map.put(c, num);
				score += 5 / num;
			}
			
			// Starting at -1 means a single character class earns nothing: one class adds 0, two
			// add 10, all three add 20.
			int diversityScore = -1;
			for (Pattern pattern : passwordPatterns) {
				Matcher m = pattern.matcher(password);
				if (m.find()) {
					diversityScore++;
				}
			}
			score += diversityScore * 10;
			
			// Weak is 50 or less, okay is 51 to 70, strong is above 70. For example, "Abcdefg1"
			// has 8 distinct characters (40) and three classes (20), so 60 is okay; 11 distinct
			// characters with three classes give 75, which is strong.
			if (score <= 50) {
				setStatus(passwordQualityView, StringResources.pwd_weak, invalidColor);
			} else if (score <= 70) {				
				setStatus(passwordQualityView, StringResources.pwd_okay, pwdOkayColor);	
			} else {
				setStatus(passwordQualityView, StringResources.pwd_strong, validColor);
			}
			
			passwordQualityView.setVisibility(View.VISIBLE);
		}
		
		
		// Password match
		String pwdConfirm = getTrimmedText(passwordConfirmField);
		// An empty confirmation hides the match label and fails validation, even when the password
		// is empty too.
		if (TextUtils.isEmpty(pwdConfirm)) {
			passwordMatchView.setVisibility(View.INVISIBLE);
			valid = false;
		} else {
			passwordMatchView.setVisibility(View.VISIBLE);
			boolean match = pwdConfirm.equals(password);
			if (match) {
				setStatus(passwordMatchView, StringResources.pwd_matched, validColor);
			} else {
				valid = false;
				setStatus(passwordMatchView, StringResources.pwd_not_matched, invalidColor);
			}				
		}
		// The strength rating never affects the result; a weak password still passes if every
		// other check holds.
		valid = valid && fieldsValid;	
		
		return valid;
	}	
}
