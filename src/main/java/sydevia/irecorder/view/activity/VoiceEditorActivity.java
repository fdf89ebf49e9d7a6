package sydevia.irecorder.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.Util;

/**
 * Edits the title and tags of the voice whose id comes in the long extra "voiceId". Tags are
 * shown and typed as one ';'-separated string, for example "work;idea;".
 */
public class VoiceEditorActivity extends AppCompatActivity implements View.OnClickListener {
    private VoiceTO voiceTO = null;
    private EditText edtTitle = null;
    private EditText edtTags = null;
    private Button btnSave = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme is applied before super.onCreate, as in the other screens.
        setTheme(Util.getInstance(this).getApplicationTheme().applicationTheme);
        super.onCreate(savedInstanceState);

        long voiceId = getIntent().getLongExtra("voiceId", 0);
        voiceTO = VoiceDA.getInstance(this).select(voiceId);
        // An id with no voice closes the screen.
        if (voiceTO == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_voice_editor);
        initViews();
        btnSave.setOnClickListener(this);

        edtTitle.setText(voiceTO.getTitle());
        edtTags.setText(voiceTO.getTags());
    }

    private void initViews() {
        edtTitle = findViewById(R.id.edtTitle);
        edtTags = findViewById(R.id.edtTags);
        btnSave = findViewById(R.id.btnSave);
    }

    /**
     * Keeps each non-empty tag followed by ';', so "work; ;idea" becomes "work;idea;". No tags
     * give null, as a voice that never had tags.
     */
    private String normaliseTags(String text) {
        String tags = null;
        for (String tag : text.split(";")) {
            tag = tag.trim();
            if (tag.length() == 0)
                continue;
            tags = tags == null ? tag + ";" : tags + tag + ";";
        }
        return tags;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                voiceTO.setTitle(edtTitle.getText().toString());
                voiceTO.setTags(normaliseTags(edtTags.getText().toString()));
                VoiceDA.getInstance(this).update(voiceTO);
                finish();
                break;
        }
    }
}
