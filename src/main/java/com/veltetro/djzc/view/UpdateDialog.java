/*
 * Shows an Apk's version name and release notes in an untitled, dimmed dialog. Its confirm view
 * opens BASE_URL plus filePath as an Android package archive through ACTION_VIEW, then dismisses
 * the dialog.
 */
package com.veltetro.djzc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.model.Define.Apk;

public class UpdateDialog extends Dialog{

	TextView ver;
	TextView content;
	View commit;
	Apk mapk;
	Context context;
	public UpdateDialog(Context context, Apk mapk) {
		super(context);
		this.mapk = mapk;
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The window feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.5f;
		getWindow().setAttributes(p);
		setCancelable(true);
		ver = (TextView) findViewById(R.id.update_versionCode);
		content = (TextView) findViewById(R.id.update_releaseNotes);
		commit = findViewById(R.id.update_commite);
		// mapk must be non-null, since it is read here without a check.
		ver.setText(mapk.versionName);
		content.setText(mapk.releaseNotes);
		
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the data and the type together keeps both, because setData alone clears
				// the type and setType alone clears the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(Urls.BASE_URL+mapk.filePath), 
				"application/vnd.android.package-archive");
				Log.v("upd", Urls.BASE_URL+mapk.filePath);
				// If no activity handles the intent, startActivity throws before dismiss runs.
				context.startActivity(intent);
				dismiss();
			}
		});
	}
	
	public interface ClickCallback{
		
		abstract public void male();
		
		abstract public void female();
	}
}
