/*
 * Activity that gives an OvenMediaPlayer its DRM settings on creation and shows two buttons that
 * each open VideoPlayerActivity.
 */
package com.pelbedex.android.apptest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenplayer.R;

public class main extends Activity implements AdapterView.OnItemClickListener {

    private Button btn1;
    private Button btn2;
    OvenMediaPlayer ov;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The player gets this Activity as its context and receives its DRM settings before the
        // buttons are wired. The three server entries join Const.DRM_SEVER with fixed ports under
        // a CTLP scheme, and the app's files directory is passed for both of the last two
        // arguments.
        ov = new OvenMediaPlayer(this);
        ov.DRMSetCARM("TBR-VOD-01", "user01" + "," + "00000000-0000-0000-0000-000000000000", "CTLP://" + Const.DRM_SEVER + ":7845", "CTLP://" + Const.DRM_SEVER + ":5490", "CTLP://" + Const.DRM_SEVER + ":5490", getFilesDir() + "", getFilesDir() + "");

        btn1 = (Button) findViewById(R.id.btn1);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras; btn2 below starts the same activity in the same
                // way.
                Intent intent = new Intent(main.this, VideoPlayerActivity.class);
                main.this.startActivity(intent);
            }
        });

        btn2 = (Button) findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(main.this, VideoPlayerActivity.class);
                main.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }




}
