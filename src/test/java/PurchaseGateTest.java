/*
 * Continues a save at stage 3, clears the stage and leaves with 8, which opens the payment screen
 * in state 100. Left soft starts an SMS whose send ends in failure, any key returns to the offer,
 * and the payment record stays 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: leaving stage 3 opens the payment screen; the SMS fails and the gate stays closed. */
public class PurchaseGateTest {
   /**
    * A save at stage 3, written with the game's own record functions, then Continue.
    */
   static void continueOnStage3() {
      Game.start();
      Game.toCover();
      // Writes a default base and map record and reads the map back, then saveAll stores stage 3
      // in the map record that Continue (6, then fire) reads.
      GameWorld.saveDefaultBase();
      Game.world().saveMapRecord();
      Game.world().loadMap();
      Game.world().saveAll((byte) 3, false);
      Game.press(54, Game.FIRE);
      Game.waitForStage(3);
   }

   @Test
   public void leavingStage3OpensThePaymentScreenWhoseSmsFails() throws Exception {
      continueOnStage3();
      Game.clearStage();
      Game.press(56);
      Game.waitForState(100);
      PaymentScreen payment = Game.screen().menu;
      // the offer fits its box here, so 8 and 2 scroll nothing and the screen stays
      Game.press(56, 50);
      assertEquals((byte) 1, Game.get(payment, "state"));

      Game.press(Game.LEFT_SOFT);
      assertEquals("Đang tiến hành... / Thao tác thất bại", (byte) 2, Game.get(payment, "state"));
      // The wait ends when SmsSender.status leaves 4, the value it holds while the send is still
      // running.
      Game.waitFor("the send's end", () -> SmsSender.status != 4);
      assertEquals("Thao tác thất bại", 2, SmsSender.status);
      Game.press(53);
      assertEquals("any key returns", (byte) 1, Game.get(payment, "state"));
      assertFalse(payment.isDone((byte) 0));
      assertEquals("nothing recorded", 0, GameWorld.openOrCreateRecord("cljPay").getRecord(1)[0]);

      Game.press(Game.RIGHT_SOFT);
      Game.waitForState(4);
   }
}
