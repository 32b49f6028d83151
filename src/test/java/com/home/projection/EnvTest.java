package com.home.projection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class EnvTest {
  @Test public void app() { assertEquals("com.home.projection", RuntimeEnvironment.getApplication().getPackageName());
   assertNotNull(RuntimeEnvironment.getApplication().getString(R.string.app_name)); }
}
