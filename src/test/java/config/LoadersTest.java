/*
 * Runs LoadConfigTask and LoadSettingsTask against an ApiServer on port 4321 that the api_address
 * preference points at, first with the server up and then after stopping it. Each load starts the
 * task, blocks on get until the background part is done, then idles the main looper so callbacks
 * queued there run before the result is read.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.List;

import model.AppConfig;

import settings.LoadSettingsTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

/**
 * The config and settings loaders as StartActivity and LoginActivity run them, against the
 * stand-in server that the app's address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
	ApiServer server;
	/**
	 * Receives the config callback; cleared before each load so one load leaves exactly one entry.
	 */
	final List<AppConfig> configs = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new ApiServer(4321);
		PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
				.putString("api_address", server.address()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AppConfig loadConfig() throws Exception {
		configs.clear();
		LoadConfigTask task = new LoadConfigTask(new LoadConfigTask.ConfigCallback() {
			@Override
			public void onConfigLoaded(AppConfig config) {
				configs.add(config);
			}
		});
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one callback must arrive even when the server is down.
		assertEquals(1, configs.size());
		return configs.get(0);
	}

	@Test
	public void configComesFromTheServerAndIsNullWithoutIt() throws Exception {
		assertEquals("TMA Taxi", loadConfig().name);
		server.stop();
		// With the server stopped the callback still fires, carrying null.
		assertNull(loadConfig());
	}

	ArrayList loadSettings() throws Exception {
		final List<ArrayList> lists = new ArrayList<>();
		LoadSettingsTask task = new LoadSettingsTask(new LoadSettingsTask.Callback() {
			@Override
			public void onLoaded(ArrayList list) {
				lists.add(list);
			}
		});
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike loadConfig this does not check the count, so a missing callback shows up as an
		// exception from get(0).
		return lists.get(0);
	}

	@Test
	public void settingsListTheOrderServersAndAreEmptyWithoutTheServer() throws Exception {
		settings.AppConfig entry = (settings.AppConfig) loadSettings().get(0);
		assertEquals("127.0.0.1", entry.getOrderFlowConfig().host);
		assertEquals(4321, entry.getOrderFlowConfig().port);
		server.stop();
		assertTrue(loadSettings().isEmpty());
	}
}
