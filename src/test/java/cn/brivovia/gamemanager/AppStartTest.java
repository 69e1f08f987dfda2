package cn.brivovia.gamemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.brivovia.gamemanager.activity.MainActivity;
import cn.brivovia.gameb.R;

public class AppStartTest extends AppTest {

    /** The Application runs its own init and the launcher reaches the main page. */
    @Test
    public void startsToMainPage() throws Exception {
        assertTrue(app.isMainProcess());
        MainActivity main = startMain();
        assertNotNull(main);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.rbBottomHome));
    }
}
