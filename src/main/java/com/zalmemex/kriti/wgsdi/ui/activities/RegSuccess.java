package com.zalmemex.kriti.wgsdi.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalmemex.kriti.wgsdi.R;

/**
 * Shown after Register has registered the user and device; its button goes on to Login.
 */
public class RegSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_success);
        findViewById(R.id.btn_continue_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegSuccess.this, Login.class));
                finish();
            }
        });
    }
}
