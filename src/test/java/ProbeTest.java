import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void icon() {
    android.content.Context c = RuntimeEnvironment.getApplication();
    assertNotEquals(0, c.getResources().getIdentifier("icon","drawable",c.getPackageName()));
    assertNotNull(c.getResources().getDrawable(com.solsatra.android.ANMP.GloftWWNW_scr480.R.drawable.icon));
  }
}
