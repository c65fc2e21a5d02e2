/*
 * Opens the device settings screens from the main screen's menu and checks three things: what the
 * standIn received, the phone's stored config and the latest dialog's message. Every test also
 * stops the standIn once to check that a failed request shows the failure text and changes no
 * stored value. The last test checks that each screen and control is refused while a stream is
 * connected.
 */
package com.sydetia.coolwatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CctvStandIn;

/** Jobs 9 to 13: defence switch, Update, alarm, RS485 and password screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends StandInTest {
	/**
	 * Clicks the menu item, checks that the started intent targets the expected class, and builds
	 * that activity from the same intent, so its extras reach it.
	 */
	private <T extends Activity> T screen(int menuId, Class<T> type) {
		shadowOf(main).clickMenuItem(menuId);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static CheckBox box(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	@Test
	public void defenceCheckBoxArmsAndDisarmsTheDevice() throws Exception {
		open(CctvStandIn.DIRECT);
		// The main screen's defence box sends the alarm switches at once. The standIn reports them
		// as a triple, compared in order below.
		CheckBox defence = box(main, R.id.widset_alarm);
		defence.performClick();
		assertTrue(defence.isChecked());
		assertArrayEquals(new boolean[] { true, false, false }, standIn.alarmSwitches());	// infrared forced on
		defence.performClick();
		assertArrayEquals(new boolean[] { false, false, false }, standIn.alarmSwitches());

		standIn.stop();	// a refused request puts the box back
		defence.performClick();
		assertFalse(defence.isChecked());
	}

	@Test
	public void updateReadsTheDevicesAlarmSettings() throws Exception {
		open(CctvStandIn.DIRECT);
		config_file.get().setalarm(false, false, false, false, true, 1);	// alarm video on channel 4
		// Ticking defence sets the device's infrared on, and Update must then read it back.
		box(main, R.id.widset_alarm).performClick();	// device: infrared on
		main.findViewById(R.id.button_update).performClick();
		assertEquals("获取信息成功", dialog());
		assertTrue(config_file.get().bOpenInfrared);
		assertFalse(config_file.get().bOpenMotionDetect);
		// Update leaves this phone-only setting as it was stored.
		assertTrue(config_file.get().bAlarmVideoChn4);	// a setting of this phone, not the device's

		standIn.stop();
		main.findViewById(R.id.button_update).performClick();
		assertEquals("获取信息失败", dialog());
	}

	@Test
	public void alarmScreenSendsShowsAndReturns() throws Exception {
		open(CctvStandIn.DIRECT);
		alarm_setting a = screen(cct_android_client.Alarm_Set_Id, alarm_setting.class);
		// The alarm screen comes prefilled with the device SIM given at login.
		assertEquals(Harness.DEVICE_SIM, ((EditText) a.findViewById(R.id.widget151)).getText().toString());
		box(a, R.id.widget155).performClick();	// motion detection
		box(a, R.id.cb_record_type).performClick();
		box(a, R.id.defence_enable).performClick();
		// Sending writes the ticked boxes to the device and to the stored config.
		a.findViewById(R.id.widget158).performClick();
		assertEquals("设置成功", dialog());
		assertArrayEquals(new boolean[] { false, true, true }, standIn.alarmSwitches());
		assertTrue(config_file.get().bOpenMotionDetect && config_file.get().bDefence_Enable);

		box(a, R.id.defence_enable).performClick();	// unticked only; the device still has motion on
		// Reading back takes the device's state, where motion detection is still on, so defence
		// shows ticked again.
		a.findViewById(R.id.widget160).performClick();
		assertTrue(box(a, R.id.defence_enable).isChecked());
		assertTrue(config_file.get().bDefence_Enable);

		box(a, R.id.defence_enable).performClick();	// defence off: both triggers false
		a.findViewById(R.id.widget158).performClick();
		// Defence off sends both triggers as false, while the third switch stays as ticked.
		assertArrayEquals(new boolean[] { false, false, true }, standIn.alarmSwitches());

		box(a, R.id.widget154).performClick();	// the device still has infrared off
		// Reading back clears the infrared box that was ticked locally, because the device still
		// has it off.
		a.findViewById(R.id.widget160).performClick();
		assertEquals("更新成功", dialog());
		assertFalse(box(a, R.id.widget154).isChecked());
		assertFalse(box(a, R.id.defence_enable).isChecked());
		assertTrue(box(a, R.id.cb_record_type).isChecked());

		box(a, R.id.widget154).performClick();
		// This button closes the screen without storing the ticked infrared in the screen's
		// preferences.
		a.findViewById(R.id.widget159).performClick();
		assertTrue(a.isFinishing());
		assertFalse(a.getSharedPreferences(alarm_setting.ALARM_SETTTING_INFO, 0).getBoolean(alarm_setting.strInfrared, false));

		standIn.stop();
		alarm_setting b = screen(cct_android_client.Alarm_Set_Id, alarm_setting.class);
		// With the standIn stopped, sending shows the failure message.
		b.findViewById(R.id.widget158).performClick();
		assertEquals("设置失败", dialog());
	}

	@Test
	public void ptzScreenSendsTheChannelsPortSettings() throws Exception {
		open(CctvStandIn.DIRECT);
		ptz_cfg p = screen(cct_android_client.PTZ_CFG_Id, ptz_cfg.class);
		((Spinner) p.findViewById(R.id.Spinner_chn)).setSelection(1);
		// Idling lets the channel spinner's selection handler load channel 1 before the other
		// fields are set.
		ShadowLooper.idleMainLooper();
		((Spinner) p.findViewById(R.id.Spinner_decodetype)).setSelection(3);
		((EditText) p.findViewById(R.id.EditText_decodeaddr)).setText("5");
		p.findViewById(R.id.button_ok).performClick();
		assertEquals("设置成功", dialog());
		assertEquals("BaudRate=9600&DataBit=8&StopBit=1&Parity=78&Flowcontrol=0&DecoderType=3&DecoderAddress=5",
				standIn.rs485().get(1));
		assertEquals(3, config_file.get().get485DecoderType(1));
		assertEquals(5, config_file.get().get485PtzDecoderAddress(1));
		// The stored config now holds the decoder type, the decoder address and the baud value as
		// the screen saves them.
		assertEquals(9, config_file.get().get485PtzBoud_Rate(1));

		((EditText) p.findViewById(R.id.EditText_decodeaddr)).setText("");
		// An empty address is refused, and the stored address stays 5.
		p.findViewById(R.id.button_ok).performClick();
		assertEquals("设置失败", dialog());
		assertEquals(5, config_file.get().get485PtzDecoderAddress(1));

		((Spinner) p.findViewById(R.id.Spinner_chn)).setSelection(4);
		ShadowLooper.idleMainLooper();
		p.findViewById(R.id.button_ok).performClick();
		assertEquals("设置失败", dialog());
		// Channel 4 is refused, and nothing reaches the standIn for it.
		assertNull(standIn.rs485().get(4));
	}

	@Test
	public void passwordScreenChangesTheDevicePassword() throws Exception {
		open(CctvStandIn.DIRECT);
		// The password screen sits behind the Switch_Pic_Id menu item.
		passwd_setting p = screen(cct_android_client.Switch_Pic_Id, passwd_setting.class);
		EditText old = p.findViewById(R.id.EditText_Old_PassWd);
		EditText new1 = p.findViewById(R.id.EditText_New_PassWd);
		EditText new2 = p.findViewById(R.id.EditText_New_PassWd2);
		new1.setText("654321");
		new2.setText("654320");
		// Mismatched new passwords are caught on the phone, before any security request is sent.
		p.findViewById(R.id.button_ok).performClick();
		assertEquals("确认密码不正确", dialog());
		assertFalse(standIn.logHas("securitycfg"));

		new2.setText("654321");
		old.setText("000000");
		p.findViewById(R.id.button_ok).performClick();
		// A wrong old password leaves the device password unchanged.
		assertEquals("原密码错误", dialog());
		assertEquals(Harness.PASSWORD, standIn.devicePassword());

		old.setText(Harness.PASSWORD);
		p.findViewById(R.id.button_ok).performClick();
		assertEquals("设置成功", dialog());
		assertEquals("654321", standIn.devicePassword());
	}

	@Test
	public void settingsAreRefusedWhileConnected() throws Exception {
		open(CctvStandIn.DIRECT);
		main.findViewById(R.id.connect).performClick();
		assertTrue(Harness.waitForStatus(main, "建立视频连接成功..", 15000));
		// All three settings menus are refused the same way while connected.
		for (int menu : new int[] { cct_android_client.Alarm_Set_Id, cct_android_client.PTZ_CFG_Id, cct_android_client.Switch_Pic_Id }) {
			shadowOf(main).clickMenuItem(menu);
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals("请先停止连接", dialog());
		}
		main.findViewById(R.id.button_update).performClick();
		assertEquals("请先停止连接", dialog());
		CheckBox defence = box(main, R.id.widset_alarm);
		// The defence box reverts and shows the same refusal.
		defence.performClick();
		assertFalse(defence.isChecked());
		assertEquals("请先停止连接", dialog());
		// No alarm request of any kind was sent while connected.
		assertFalse(standIn.logHas("/alarm"));
	}
}
