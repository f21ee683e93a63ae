/*
 * Sets the app language before the splash continues. On first launch, a dialog that cannot be
 * cancelled offers three languages. The choice is applied to the default locale, the resources and
 * the application, and saved as the preferred language. The first-run flag is then cleared, and
 * only after that is the base handler prepared. Later launches reapply the saved language without
 * asking.
 */
package com.cx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.cx.CXApplication;
import com.cx.R;
import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LISplashActivity;
import com.dormedor.aam.activity.preference.LIPreferencesActivity;

import java.util.Locale;

public class CXSplashActivity extends LISplashActivity {
	
	@Override
	protected void prepareHandler() {
		if (((CXApplication) getApplication()).isFirstTime(this)) {

			CharSequence[] items = { getString(R.string.ca_ES),
					getString(R.string.es_ES), getString(R.string.en_US) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.selecciona_idioma));
			// back or an outside tap would close the dialog and leave the splash waiting for a choice
			builder.setCancelable(false);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Locale locale;
					// Indexes follow the items array: 1 is Spanish, 2 is English, and 0 or any
					// other value is Catalan.
					if (item == 1)
						locale = new Locale("es");
					else if (item == 2)
						locale = new Locale("en");
					else
						locale = new Locale("ca");
					Locale.setDefault(locale);
					Configuration conf = new Configuration();
					conf.locale = locale;
					getBaseContext()
							.getResources()
							.updateConfiguration(conf,
									getBaseContext().getResources()
											.getDisplayMetrics());
					((LIApplication) getApplication()).setLocale(locale);
					// Once saved, the language is restored on later launches without showing the
					// dialog.
					LIPreferencesActivity.setLanguage(CXSplashActivity.this,
							locale.getLanguage());
					((CXApplication) getApplication()).setFirstTime(
							CXSplashActivity.this, false);
					// On first launch the splash moves on only from here, after a language is
					// picked.
					CXSplashActivity.super.prepareHandler();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Locale locale = new Locale(
					LIPreferencesActivity.getLanguage(this));
			Locale.setDefault(locale);
			Configuration conf = new Configuration();
			conf.locale = locale;
			getBaseContext().getResources().updateConfiguration(conf,
					getBaseContext().getResources().getDisplayMetrics());
			((LIApplication) getApplication()).setLocale(locale);
			super.prepareHandler();
		}
	}
	
}
