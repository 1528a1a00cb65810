/*
 * Turns the path string into a file Uri once in onCreate, shows that Uri in the image view, and
 * reuses the same Uri as the stream of an ACTION_SEND intent each time the share button is
 * pressed.
 */
package telleren.face.booth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** Shows the PNG saved at the path in the "img" extra and shares it through the system's chooser. */
public class telleren_SaveShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telleren_activity_save_share);
        // The screen needs the "img" extra: with it missing, the path is null and the File
        // constructor throws NullPointerException.
        final Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("img")));
        ImageView imgShow = findViewById(R.id.imgShow);
        imgShow.setImageURI(imageUri);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The chooser intent wraps the send intent, so the activity started here is the
                // chooser, with the send intent carried in its EXTRA_INTENT.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            }
        });
    }
}
