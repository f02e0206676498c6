package cn.quatevia.activity;

/** The personal information opened from the settings: after saving it goes back to them. */
public class RightPersonalonformation extends PpersonalInformationActivity {

	@Override
	protected void next() {
		finish();
	}
}
