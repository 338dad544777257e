/*
 * Shows the UTF-8 asset open_source_licenses.txt in a text view under an action bar titled with an
 * up arrow. An IOException puts the exception message in the view instead and prints the stack
 * trace. Up navigation behaves like the back button.
 */
package com.mg.smplan;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OpenSourceLicensesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Open Source Licenses");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView licensesText = findViewById(R.id.licenses_text);
        try {
            InputStream stream = getAssets().open("open_source_licenses.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back, and a file without a
                // final newline gains one.
                sb.append(line).append('\n');
            }
            reader.close();
            stream.close();
            licensesText.setText(sb.toString());
        } catch (IOException e) {
            licensesText.setText("Error loading licenses: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up navigation as handled after the back press.
        onBackPressed();
        return true;
    }
}
