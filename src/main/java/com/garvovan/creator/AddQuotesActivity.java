package com.garvovan.creator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lets the user type the quote and author for the editor, or pick one from the collection through
 * SelectQuotesActivity. Done hands the text back to CreateQuoteActivity, whose onResume shows it.
 */
public class AddQuotesActivity extends AppCompatActivity {

    /**
     * Static so QuotesListAdapter can fill them from SelectQuotesActivity while this screen waits
     * underneath it.
     */
    public static EditText quoteEdit;
    public static EditText authorEdit;
    /**
     * Picture of the quote picked from the collection. Empty while the quote is typed by hand.
     */
    public static String imagePath = "";

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Button selectButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quotes);

        Typeface menu_font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(menu_font);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Add Quote");

        quoteEdit = findViewById(R.id.editQuote);
        authorEdit = findViewById(R.id.editAuthor);
        selectButton = findViewById(R.id.btnSelectQuote);
        doneButton = findViewById(R.id.btnDone);
        imagePath = "";

        // Starts from the text the editor shows, so opening this screen again edits that quote.
        quoteEdit.setText(CreateQuoteActivity.quoteText);
        authorEdit.setText(CreateQuoteActivity.authorText);

        // The chosen quote is written into the fields above by QuotesListAdapter, which then
        // closes the list and returns here.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddQuotesActivity.this, SelectQuotesActivity.class);
                startActivity(i);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor applies its static quote and author in onResume, which runs as soon
                // as this screen closes.
                CreateQuoteActivity.quoteText = quoteEdit.getText().toString().trim();
                CreateQuoteActivity.authorText = authorEdit.getText().toString().trim();
                // A picked quote brings its picture along as the editor's background.
                if (imagePath != null && !imagePath.equals("")) {
                    CreateQuoteActivity.loadBackground(imagePath, getApplicationContext());
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves without handing anything back, so the editor keeps its quote.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
