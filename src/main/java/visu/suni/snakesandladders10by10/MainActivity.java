/*
 * Runs the main menu screen, which sends players either to the game or to store pages through menu
 * buttons. The start button opens a reusable options dialog where the player picks sound and an
 * opponent. Play then starts the game activity through an intent that carries the chosen settings
 * as extras. If an interstitial ad has loaded, it is shown first, and the game starts only when
 * that ad is closed. The options dialog must be opened before play, because the radio group
 * reference and the sound flag are captured there.
 */
package visu.suni.snakesandladders10by10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener
{
    /**
     * Created once in onCreate; its content layout is set again on every start click.
     */
    private Dialog m_optionsDialog;
    private AdView m_adView;
    private boolean m_bIsSoundEnabled;
    private InterstitialAd m_interAd;
    private AdRequest m_adRequest;
    /**
     * Assigned only when the start button opens the options dialog, and StartGame reads it, so
     * StartGame depends on that dialog having been opened first.
     */
    private RadioGroup m_rgPlayerType;

    /**
     * Byte codes sent as intent extras; the game type is always set to the 10 by 10 mode.
     */
    private byte m_byPlayerType, m_byGameType;

    /**
     * Builds a fresh request and starts loading the interstitial. It runs at creation and again
     * after each ad closes, so a new ad is loading for the next game.
     */
    void RequestNewInterstitial()
    {
        m_adRequest = new AdRequest.Builder().build();
        m_interAd.loadAd(m_adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);

        try
        {
            findViewById(R.id.startGame).setOnClickListener(this);
            findViewById(R.id.rateIt).setOnClickListener(this);
            findViewById(R.id.apps).setOnClickListener(this);
            findViewById(R.id.exit).setOnClickListener(this);
            m_optionsDialog = new Dialog(this);
            // The no-title feature is requested now because Android requires it before any content
            // is set, and content is only set later on the start click.
            m_optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_adView = findViewById(R.id.adMainMenu);
            m_adView.loadAd(new AdRequest.Builder().build());
            m_interAd = new InterstitialAd(this);
            m_interAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // After the user dismisses the interstitial, the next ad is preloaded and then the
            // game starts; this is the launch path whenever an ad was shown.
            m_interAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    RequestNewInterstitial();
                    StartGame();
                }
            });

            RequestNewInterstitial();
        }
        catch (Exception e)
        {
            // Any failure while wiring views or ads closes the menu activity.
            finish();
        }
    }

    void StartGame()
    {
        m_byGameType = SnakesAndLadders10By10Activity.PLAY_WITH_10_BY_10;
        int radioGroupCheckedId = m_rgPlayerType.getCheckedRadioButtonId();

        if (R.id.vsAndroid == radioGroupCheckedId)
        {
            m_byPlayerType = SnakesAndLadders10By10Activity.PLAY_WITH_ANDROID;
        }
        else if (R.id.vsPlayer == radioGroupCheckedId)
        {
            m_byPlayerType = SnakesAndLadders10By10Activity.PLAY_WITH_PLAYER2;
        }

        // This is an implicit intent matched by action name, so the game activity must declare
        // this action for startActivity to resolve.
        Intent intent = new Intent("visu.suni.snakesandladders10by10.SnakesAndLadders10By10Activity");

        intent.putExtra("visu.suni.snakesandladders10by10.gameType", m_byGameType);
        intent.putExtra("visu.suni.snakesandladders10by10.soundState", m_bIsSoundEnabled);
        intent.putExtra("visu.suni.snakesandladders10by10.playerType", m_byPlayerType);
        startActivity(intent);
        // Dismissing here means that returning from the game shows the bare menu.
        m_optionsDialog.dismiss();
    }

    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
            case R.id.startGame:
                m_optionsDialog.setContentView(R.layout.options);
                m_optionsDialog.findViewById(R.id.optionBack).setOnClickListener(this);
                m_optionsDialog.findViewById(R.id.optionPlay).setOnClickListener(this);
                m_optionsDialog.findViewById(R.id.soundState).setOnClickListener(this);
                m_rgPlayerType = m_optionsDialog.findViewById(R.id.playerType);

                // The sound flag is reset to enabled each time the dialog opens, whatever was
                // chosen before.
                m_bIsSoundEnabled = true;
                m_optionsDialog.show();
                break;

            case R.id.rateIt:
                Uri uri = Uri.parse("market://details?id=visu.suni.snakesandladders10by10");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case R.id.apps:
                uri = Uri.parse("market://search?q=pub:Example+Publisher&c=apps");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case R.id.exit:
                finish();
                break;
            case R.id.optionBack:
                m_optionsDialog.dismiss();
                break;

            case R.id.soundState:
                // The flag mirrors the checkbox state after each tap.
                if (((CheckBox) v).isChecked())
                {
                    m_bIsSoundEnabled = true;
                }
                else
                {
                    m_bIsSoundEnabled = false;
                }
                break;

            case R.id.optionPlay:
                // When the ad is ready it is shown and the game waits for onAdClosed; otherwise
                // the game starts at once, so play never waits for an ad to load.
                if(m_interAd.isLoaded())
                {
                    m_interAd.show();
                }
                else
                {
                    StartGame();
                }
                break;

            default:
                break;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // Pauses the banner together with the activity; errors are ignored.
            m_adView.pause();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Resumes the banner paused in onPause.
            m_adView.resume();
        }
        catch (Exception e)
        {
        }
    }
}
