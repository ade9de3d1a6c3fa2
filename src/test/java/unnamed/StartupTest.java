package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void theMidletStartsOnTheSplashWithItsLayout() throws Exception {
        final GameCanvas canvas = Host.start();
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                Scene s = canvas.screens.currentScreen;
                return s instanceof SplashScreen && s.items != null;
            }
        }));
        Scene splash = canvas.screens.currentScreen;
        assertTrue(splash.name.equals("frontend"));
        assertTrue(splash.items.length > 0);
        assertNotNull(splash.itemsByName);
    }
}
