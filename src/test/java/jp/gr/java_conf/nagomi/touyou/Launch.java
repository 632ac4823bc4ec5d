/*
 * Launches MainActivity under Robolectric on a fixed 360x640dp xhdpi screen with native drawing.
 * It prints the header text and each row the list has laid out, using MainActivityTest.rowText. It
 * then draws the whole window into a bitmap and saves it as a PNG.
 */
package jp.gr.java_conf.nagomi.touyou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app in its host, Robolectric: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.Mtxt)).getText());
		ListView list = activity.findViewById(R.id.LSTV);
		// getChildCount counts only the rows laid out on screen, not every item the adapter holds.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(MainActivityTest.rowText(list.getChildAt(i)));
		}
		View root = activity.getWindow().getDecorView();
		// The size comes from the layout done by setup(); at xhdpi one dp is two pixels, so the
		// 360dp width gives 720 pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/launch.png");
	}
}
