/*
 * Builds and shows the demo window on the Swing event thread. It registers three component classes
 * by name, points the configuration at the example folder and base fonts, and seeds a MapDataModel
 * before asking the factory for the "main" screen. It then looks up the table, calendar and
 * progress widgets by name below the root and fills them. The root's component is installed as the
 * frame's content pane before the frame is shown.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.WidgetFactory;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.util.CustomClassStorage;
import org.syvovio.gui.widgets.CalendarWidget;
import org.syvovio.gui.widgets.IconLabelButton;
import org.syvovio.gui.widgets.ProgressBar;
import org.syvovio.gui.widgets.Table;

import ru.softlogic.gui.component.ImagePanel;
import ru.softlogic.gui.components.button.ClickButton;

/**
 * The host's part: a window, the registered classes, the settings and the data; the screen itself
 * is built by WidgetFactory from example/example.xml.
 */
public class Example {

	public static void main(String[] args) {
		// Every Swing call below runs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					show();
				} catch (GUIException e) {
					e.printStackTrace();
					// A failed build ends the process with status 1.
					System.exit(1);
				}
			}
		});
	}

	private static void show() throws GUIException {
		final JFrame frame = new JFrame("xmlgui example");
		// Wraps the frame as a parentless Widget so it can be handed to the factory as the parent;
		// only getWidget is supplied.
		Widget window = new Widget(null, "window") {
			public Component getWidget() {
				return frame;
			}
		};
		// These names must be registered before construction, so the factory can resolve them when
		// a widget's class attribute gives one.
		CustomClassStorage.getInstance().classMap.put("ClickButton", ClickButton.class);
		CustomClassStorage.getInstance().classMap.put("IconLabelButton", IconLabelButton.class);
		CustomClassStorage.getInstance().classMap.put("ImagePanel", ImagePanel.class);
		XMLGuiConfig.setDevSourceFolder("example/");
		XMLGuiConfig.setBaseRegularFont(new Font("Dialog", Font.PLAIN, 12));
		XMLGuiConfig.setBaseBoldFont(new Font("Dialog", Font.BOLD, 12));
		XMLGuiConfig.loadConstantsXML();

		// The values are set before the screen is built, because Widget.setDataModel lets each
		// widget reload at once from the values already present.
		MapDataModel model = new MapDataModel();
		model.setValue("agree", Boolean.TRUE);
		model.setValue("cityIndex", 1);
		// An array of selected indices, here only index 2.
		model.setValue("fruitIndices", new int[] { 2 });
		model.setValue("note", "Notes typed here are kept in the data model.");
		Widget root = WidgetFactory.getInstance().constructWidget("example", "main", model, window);

		// A LinkedHashSet keeps insertion order, and addValueObjects adds rows in the set's order,
		// so the three rows appear as listed.
		Set<Map<String, Object>> rows = new LinkedHashSet<Map<String, Object>>();
		String[][] people = { { "Anna", "Ivanova", "120" }, { "Boris", "Petrov", "75" }, { "Vera", "Sidorova", "310" } };
		for (String[] person : people) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("first", person[0]);
			row.put("last", person[1]);
			// The amount stays a String; the cell renderer shows value.toString() as it is.
			row.put("amount", person[2]);
			rows.add(row);
		}
		// Searches depth first below the root by name.
		Table table = Table.findOptionWidgetInParent("table", root);
		table.setSelectionEnable(true);
		table.initModelFromData(rows);

		CalendarWidget calendar = (CalendarWidget) Widget.findOptionWidgetInParent("calendar", root);
		calendar.setCurrentLocale(Locale.ENGLISH);
		calendar.setSelectedDate(new Date());
		calendar.reLoadCalendarData(new Date());

		ProgressBar.findOptionComponentInParent("progress", root).setValue(40);

		frame.setContentPane((Container) root.getWidget());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The window is 900 by 560 pixels.
		frame.setSize(900, 560);
		frame.setVisible(true);
	}
}
