package com.jaldeza.indexui;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.jaldeza.system.ObjectsDifference;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.primefaces.model.TreeNode;

/**
 * A mocked FacesContext made current: beans found by their EL name, request parameters, the real
 * resource bundles, a real attribute map and a settable view root. Also fills the test H2's journal
 * and reads difference trees.
 */
public abstract class FacesMock extends FacesContext {

	/** A document's snapshot before and after an edit of its type and of its address's town. */
	public static final String BEFORE = "<object name='Документ'><attribute name='Номер'><value>15</value></attribute>"
			+ "<attribute name='Вид'><value classif='2'>1</value></attribute>"
			+ "<attribute><object name='Адрес'><attribute name='Град'><value>София</value></attribute></object></attribute></object>";
	public static final String AFTER = BEFORE.replace("'2'>1<", "'2'>2<").replace("София", "Пловдив");

	public static FacesContext install(Map<String, Object> beans, Map<String, String> params) {
		FacesContext ctx = mock(FacesContext.class);
		Application app = mock(Application.class);
		ExternalContext ext = mock(ExternalContext.class);
		Map<Object, Object> attributes = new HashMap<>();
		UIViewRoot[] viewRoot = new UIViewRoot[1];
		when(ctx.getApplication()).thenReturn(app);
		when(ctx.getExternalContext()).thenReturn(ext);
		when(ctx.getELContext()).thenReturn(mock(ELContext.class));
		when(ctx.getAttributes()).thenReturn(attributes);
		when(ctx.getViewRoot()).thenAnswer(i -> viewRoot[0]);
		doAnswer(i -> viewRoot[0] = i.getArgument(0)).when(ctx).setViewRoot(any());
		when(ext.getRequestParameterMap()).thenReturn(params);
		when(app.evaluateExpressionGet(eq(ctx), anyString(), eq(Object.class)))
				.thenAnswer(i -> beans.get(i.<String>getArgument(1).replaceAll("[#{}]", "")));
		when(app.getResourceBundle(eq(ctx), anyString())).thenAnswer(i -> ResourceBundle.getBundle(i.getArgument(1)));
		setCurrentInstance(ctx);
		return ctx;
	}

	public static void uninstall() {
		setCurrentInstance(null);
	}

	/**
	 * Binds value expressions of the given names to the component; what they are set to lands in
	 * the returned map, and they read from it.
	 */
	public static Map<String, Object> bind(UIComponent component, String... names) {
		Map<String, Object> values = new HashMap<>();
		for (String name : names) {
			ValueExpression ve = mock(ValueExpression.class);
			when(ve.getValue(any())).thenAnswer(i -> values.get(name));
			doAnswer(i -> values.put(name, i.getArgument(1))).when(ve).setValue(any(), any());
			component.setValueExpression(name, ve);
		}
		return values;
	}

	/**
	 * Empties SYSTEM_JOURNAL and inserts the rows given, each as ID, DATE_ACTION (yyyy-mm-dd
	 * hh:mm:ss), ID_USER, CODE_ACTION, CODE_OBJECT, ID_OBJECT, IDENT_OBJECT, OBJECT_XML.
	 */
	public static void journalRows(Object[]... rows) throws SQLException {
		try (Connection c = DriverManager.getConnection(System.getProperty("indexui.db.url"), "sa", "");
				Statement delete = c.createStatement();
				PreparedStatement insert = c.prepareStatement("INSERT INTO SYSTEM_JOURNAL VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			delete.execute("DELETE FROM SYSTEM_JOURNAL");
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, i == 1 ? Timestamp.valueOf((String) row[i]) : row[i]);
				}
				insert.executeUpdate();
			}
		}
	}

	/** Each node below the root as "field: old -> new", indented by its depth. */
	public static List<String> tree(TreeNode node, String indent) {
		List<String> lines = new ArrayList<>();
		for (TreeNode child : node.getChildren()) {
			ObjectsDifference d = (ObjectsDifference) child.getData();
			lines.add(indent + d.getFieldName() + ": " + d.getOldVal() + " -> " + d.getNewVal());
			lines.addAll(tree(child, indent + " "));
		}
		return lines;
	}
}
