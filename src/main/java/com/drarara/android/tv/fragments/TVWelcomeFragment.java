package com.drarara.android.tv.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.tv.Ids;
import com.drarara.android.tv.Layouts;
import com.drarara.android.tv.ResourceIds;
import com.drarara.android.tv.tasks.QrCodeTask;
import com.drarara.auth.signin.QrAuthClient;

/**
 * The TV welcome pages, paged by the remote. The last page shows the QR code that a signed-in phone
 * scans to sign this device in, and leads to the e-mail login.
 */
public class TVWelcomeFragment extends Fragment {

    public static final String TAG = TVWelcomeFragment.class.getName();

    private static final int[][] PAGES = {
            { ResourceIds.welcome_screen_1_main_txt, ResourceIds.welcome_screen_1_sub_txt },
            { ResourceIds.welcome_screen_2_main_txt, ResourceIds.welcome_screen_2_sub_txt },
            { ResourceIds.welcome_screen_3_main_txt, ResourceIds.welcome_screen_3_sub_txt } };

    AbsStartupActivity startupActivity;

    private TextView mainText, subText;
    private ImageView qrCodeImage;
    private Button backButton, nextButton;
    private int page = 0;
    private boolean qrCodeReady = false;

    public static TVWelcomeFragment newInstance() {
        return new TVWelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layouts.tv_welcome_screen, container, false);
        this.mainText = (TextView) v.findViewById(Ids.main_text);
        this.subText = (TextView) v.findViewById(Ids.sub_text);
        this.qrCodeImage = (ImageView) v.findViewById(Ids.qr_code_img);
        this.backButton = (Button) v.findViewById(Ids.back_btn);
        this.nextButton = (Button) v.findViewById(Ids.next_btn);
        this.backButton.setOnClickListener(new WelcomeSecondaryClickListener(this));
        this.nextButton.setOnClickListener(new WelcomePrimaryClickListener(this));
        showPage();
        return v;
    }

    /**
     * The activity must be an AbsStartupActivity with its backend bound; the QR code is fetched and
     * the wait for its approval starts here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.startupActivity = (AbsStartupActivity) getActivity();
        final QrAuthClient qrClient = QrAuthClient.create();
        new QrCodeTask(this).execute(qrClient.buildQrUrl());
        qrClient.requestQrToken(new WelcomeTaskCallback(this, startupActivity),
                startupActivity.getBackendService().getUserAccount());
    }

    private boolean isLastPage() {
        return page == PAGES.length - 1;
    }

    private void showPage() {
        mainText.setText(PAGES[page][0]);
        subText.setText(PAGES[page][1]);
        backButton.setText(ResourceIds.back);
        backButton.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(isLastPage() ? ResourceIds.normal_login_btn : ResourceIds.next);
        qrCodeImage.setVisibility(isLastPage() && qrCodeReady ? View.VISIBLE : View.GONE);
    }

    public void showNextPage() {
        if (!isLastPage()) {
            page++;
            showPage();
        }
    }

    public void showPreviousPage() {
        if (page > 0) {
            page--;
            showPage();
        }
    }

    /** Next page, or the e-mail login from the last one. */
    public void onPrimaryAction() {
        if (isLastPage()) {
            startupActivity.showFragment(LoginFragment.newInstance(), LoginFragment.TAG);
        } else {
            showNextPage();
        }
    }

    public void onSecondaryAction() {
        showPreviousPage();
    }

    /** The image view's description (qr_code_desc) comes from the layout. */
    public void setQrCodeImage(Drawable qrCode) {
        qrCodeImage.setImageDrawable(qrCode);
    }

    public void showQrCode() {
        qrCodeReady = true;
        showPage();
    }

    /** Without a QR code the last page offers the e-mail login only. */
    public void showQrCodeError() {
        qrCodeReady = false;
        showPage();
    }
}
