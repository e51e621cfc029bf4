/*
 * Tests MainActivity's Branch sharing calls, made by name through AppHost. It reads the chooser
 * intents the activity starts, the actions the Branch object stub records, the clipboard and the
 * logged commerce events. Each sharing test first calls setIdentity, which supplies the user, the
 * share texts and the action names that the later calls use.
 */
package com.daldebex.herochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import b.a.a.a_2;
import b.a.b.c_2;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Built from the object id, then the player_id and player_name metadata in insertion order,
     * then feature=share.
     */
    private static final String OVERVIEW_LINK = "https://share.link.invalid/overview?player_id=42&player_name=Ann&feature=share";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private void setIdentity(String userId) throws Exception {
        // The tests rely on these arguments: the link paths overview, boss and hero, the user id,
        // the name Ann, the body Play chess, the chooser title Share with, and the action names
        // opened_share and copied_link.
        AppHost.call("branchSetIdentity", "overview", "boss", "hero", userId, "Ann", "Join me", "Play chess",
                "https://img.invalid/a.png", "Beat the boss", "Share with", "opened_share", "copied_link");
    }

    /** The chooser that was started: its title, then the shared text. */
    private String[] nextChooser() {
        // getNextStartedActivity removes what it returns, so each call reads the next chooser;
        // with none started the next line throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new String[] {String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)), send.getStringExtra(Intent.EXTRA_TEXT)};
    }

    @Test
    public void identitySetsTheUserAndTheDefaultShareCarriesTheLink() throws Exception {
        setIdentity("42");
        assertEquals("42", c_2.b().identity);

        // An empty message falls back to the description Play chess; the second share shows that a
        // non-empty one replaces it.
        AppHost.call("branchShowDefaultSharingInterface", "");
        String[] chooser = nextChooser();
        assertEquals("Share with", chooser[0]);
        assertEquals("Play chess " + OVERVIEW_LINK, chooser[1]);
        // opened_share appears only once even when two shares follow in the boss test, so it is
        // not logged per share.
        assertEquals(List.of("opened_share", "default_share:" + OVERVIEW_LINK), a_2.userActions);

        AppHost.call("branchShowDefaultSharingInterface", "Come play");
        assertEquals("Come play " + OVERVIEW_LINK, nextChooser()[1]);
    }

    @Test
    public void emptyUserIdSetsNothing() throws Exception {
        setIdentity("");
        // An empty id leaves the identity unset and records no action.
        assertNull(c_2.b().identity);
        assertTrue(a_2.userActions.isEmpty());
    }

    @Test
    public void bossAndHeroSharesCarryTheirIdsAndRegisterNativesActions() throws Exception {
        setIdentity("42");
        AppHost.call("branchShowBossBattleSharingInterface", "Help me", "Boss desc", 5L, "7", "q3");
        String[] boss = nextChooser();
        assertEquals("Help me", boss[0]);
        // startsWith because the link continues with the feature parameter after quest_id.
        assertTrue(boss[1].startsWith("Help me https://share.link.invalid/boss?player_id=42&player_name=Ann&battle_id=7&quest_id=q3"));

        AppHost.call("branchShowHeroSharingInterface", "My hero", "12", "Look at him");
        String[] hero = nextChooser();
        assertEquals("Look at him", hero[0]);
        assertTrue(hero[1].startsWith("Look at him https://share.link.invalid/hero?player_id=42"));
        // The boss action holds quest, battle and the long 5 in that order: boss_share:q3:7:5.
        assertEquals(List.of("opened_share", "boss_share:q3:7:5", "hero_share:12"), a_2.userActions);
    }

    @Test
    public void translationsReplaceTheTextsOfTheObjects() throws Exception {
        setIdentity("42");
        // The next default share takes Description 2 as its body and Share 2 as its chooser title.
        AppHost.call("branchResetTranslations", "Title 2", "Description 2", "https://img.invalid/b.png", "Boss 2", "Share 2");
        AppHost.call("branchShowDefaultSharingInterface", "");
        String[] chooser = nextChooser();
        assertEquals("Share 2", chooser[0]);
        assertTrue(chooser[1].startsWith("Description 2 "));
    }

    @Test
    public void copiedLinkGoesToTheClipboard() throws Exception {
        setIdentity("42");
        AppHost.call("branchCopyLinkToClipboard");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OVERVIEW_LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of("opened_share", "copied_link"), a_2.userActions);
    }

    @Test
    public void purchaseIsLoggedAsABranchPurchaseEvent() throws Exception {
        AppHost.call("branchTrackPurchase", "gems_100", "USD", 499, "GPA.1234");
        b.a.b.b.c event = b.a.b.b.c.logged.get(0);
        assertEquals(b.a.b.b.a_2.PURCHASE, event.type);
        assertEquals("gems_100", event.product);
        assertEquals("USD", event.currency.currency.getCurrencyCode());
        // The price 499 is in cents and becomes 4.99; the small delta allows for double rounding.
        assertEquals(4.99, event.revenue, 1e-9);
        assertEquals("GPA.1234", event.orderId);
    }
}
