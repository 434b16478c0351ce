/*
 * Tests for the module's page navigation, which keeps a stack of visited views in
 * NavigationDataHolder. Each entry holds a view id, its view root, a copy of its view map and the
 * request parameters to replay. Entries are recorded by CustomNavigationHandler on an outcome and
 * by CustomViewHandler on render. Navigation turns the stack into breadcrumbs, and its goTo,
 * goBack and removePath cut the stack back, restore the chosen view and redirect to it. Markers in
 * outcomes and action names steer recording. ModuleNavigationBean and LifeCycleListener are tested
 * on the same mocked FacesContext.
 */
package com.jaldeza.indexui.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jaldeza.indexui.FacesMock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class NavigationTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty stack and no
	 * parameters.
	 */
	private final NavigationDataHolder holder = new NavigationDataHolder();
	/**
	 * The tests change this map after setUp and between recordings, relying on each recording to
	 * read the request parameters at that moment.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();
	private FacesContext ctx;

	@BeforeEach
	void setUp() {
		// The holder is offered under the name navigationSessionDataHolder, where the navigation
		// classes look it up.
		ctx = FacesMock.install(Collections.singletonMap("navigationSessionDataHolder", holder), params);
		ViewHandler viewHandler = mock(ViewHandler.class);
		when(ctx.getApplication().getViewHandler()).thenReturn(viewHandler);
		// Action URLs are "/app" plus the view id, so redirect targets can be checked as plain
		// strings.
		when(viewHandler.getActionURL(any(), anyString())).thenAnswer(i -> "/app" + i.getArgument(1));
	}

	@AfterEach
	void tearDown() {
		FacesMock.uninstall();
	}

	/**
	 * The "bean" entry marks which copy of a view map is later restored.
	 */
	private UIViewRoot view(String viewId, String bean) {
		UIViewRoot root = new UIViewRoot();
		root.setViewId(viewId);
		root.getViewMap(true).put("bean", bean);
		return root;
	}

	/**
	 * View ids oldest first, in the order they were recorded.
	 */
	private List<String> stack() {
		return holder.getPageList().stream().map(NavigationData::getViewId).collect(Collectors.toList());
	}

	@Test
	void recordReplacesTheSameViewUnlessAddIsAsked() {
		// The form prefix before the colon is dropped and values are URL-encoded: "a b" becomes
		// "name=a+b" and "1:2" becomes "1%3A2".
		params.put("form:name", "a b");
		params.put("javax.faces.ViewState", "1:2");
		holder.recordNavigation(null, null, "/a.xhtml", view("/a.xhtml", "first"));
		assertTrue(holder.getPageList().peek().getParams().containsAll(Arrays.asList("name=a+b", "javax.faces.ViewState=1%3A2")));

		UIViewRoot second = view("/a.xhtml", "second");
		// A second recording of the view on top replaces that entry instead of adding one. With an
		// action given, only the ViewState parameter is kept.
		holder.recordNavigation("#{bean.save}", "saved", "/a.xhtml", second);
		NavigationData top = holder.getPageList().peek();
		assertEquals(Arrays.asList("/a.xhtml"), stack());
		assertEquals(Arrays.asList("javax.faces.ViewState=1%3A2"), top.getParams());
		assertSame(second, top.getViewRoot());
		// The entry holds a copy of the view map, so changes made after recording do not reach it.
		second.getViewMap().put("bean", "changed");
		assertEquals("second", top.getViewMap().get("bean"));

		// "@ADD@" at the end of the action and at the start of the outcome forces a new entry for
		// the same view and is stripped from both. The new entry's index counts from the bottom,
		// here 1.
		holder.recordNavigation("#{bean.open}@ADD@", "@ADD@open", "/a.xhtml", view("/a.xhtml", "third"));
		assertEquals(Arrays.asList("/a.xhtml", "/a.xhtml"), stack());
		assertEquals("#{bean.open}", holder.getPageList().peek().getActionMethodName());
		assertEquals("open", holder.getPageList().peek().getActionName());
		assertEquals(1, holder.getPageList().peek().getIndexInStack());
	}

	@Test
	void breadcrumbNamesTheStackAndTheCurrentView() {
		holder.recordNavigation(null, null, "/index.xhtml", view("/index.xhtml", "i"));
		holder.recordNavigation(null, null, "/journal.xhtml", view("/journal.xhtml", "j"));
		// When the current view is the one on top, it ends the breadcrumb as plain text while
		// earlier entries are links. The texts are looked up for known view ids.
		ctx.setViewRoot(view("/journal.xhtml", "j"));
		List<Navigation.NavPath> path = new Navigation().getNavPath();
		assertEquals(Arrays.asList("Начало", "Журнал на действията"), path.stream().map(Navigation.NavPath::getText).collect(Collectors.toList()));
		assertTrue(path.get(0).isLink());
		assertFalse(path.get(1).isLink());

		// A current view that is not on the stack is added after the entries, with its view id as
		// text, no link and index 0.
		ctx.setViewRoot(view("/other.xhtml", "o"));
		path = new Navigation().getNavPath();
		assertEquals("/other.xhtml", path.get(2).getText());
		assertFalse(path.get(2).isLink());
		assertEquals(0, path.get(2).getIndexP());
	}

	@Test
	void goToRestoresThePageAndRedirectsWithItsParameters() throws IOException {
		// Recorded parameters: a has q=1, b has q=2 and c has none. b's map is changed after
		// recording to check that goTo brings back the stored copy.
		params.put("f:q", "1");
		holder.recordNavigation(null, null, "/a.xhtml", view("/a.xhtml", "a"));
		params.clear();
		params.put("f:q", "2");
		UIViewRoot b = view("/b.xhtml", "b");
		holder.recordNavigation(null, null, "/b.xhtml", b);
		b.getViewMap().put("bean", "b later");
		params.clear();
		holder.recordNavigation(null, null, "/c.xhtml", view("/c.xhtml", "c"));
		ctx.setViewRoot(view("/c.xhtml", "c"));

		// Index 1 is b. c is dropped, b's stored root becomes the view root with its recorded map,
		// and the redirect carries b's parameters.
		params.put("toViewIdIndex", "1");
		new Navigation().goTo();
		assertEquals(Arrays.asList("/a.xhtml", "/b.xhtml"), stack());
		verify(ctx.getExternalContext()).redirect("/app/b.xhtml?q=2");
		assertSame(b, ctx.getViewRoot());
		assertEquals("b", b.getViewMap().get("bean"));

		// goBack drops the top entry and redirects to the one below it, with that entry's
		// parameters.
		new Navigation().goBack();
		assertEquals(Arrays.asList("/a.xhtml"), stack());
		verify(ctx.getExternalContext()).redirect("/app/a.xhtml?q=1");

		// Removing from index 0 onward empties the stack.
		new Navigation().removePath(0);
		assertEquals(Collections.emptyList(), stack());
	}

	@Test
	void goToAPageRecordedWithoutParametersRedirectsToItsView() throws IOException {
		UIViewRoot a = view("/a.xhtml", "a");
		// An entry pushed straight into the list, without recorded parameters, redirects to the
		// bare action URL.
		holder.getPageList().push(new NavigationData(null, null, "/a.xhtml", a, 0, a.getViewMap()));
		new Navigation().goTo("0");
		verify(ctx.getExternalContext()).redirect("/app/a.xhtml");
		assertSame(a, ctx.getViewRoot());
	}

	@Test
	void navigationHandlerRecordsUnlessToldNotTo() {
		NavigationHandler base = mock(NavigationHandler.class);
		CustomNavigationHandler handler = new CustomNavigationHandler(base);
		ctx.setViewRoot(view("/index.xhtml", "i"));

		// An ordinary outcome records the current view and passes the outcome on to the wrapped
		// handler.
		handler.handleNavigation(ctx, "journal", "journal");
		verify(base).handleNavigation(ctx, "journal", "journal");
		assertEquals(Arrays.asList("/index.xhtml"), stack());

		ctx.setViewRoot(view("/journal.xhtml", "j"));
		// Calling Navigation's own goTo records nothing. "@NO@" is stripped from the outcome and
		// also stops the recording.
		handler.handleNavigation(ctx, "#{navigation.goTo}", null);
		handler.handleNavigation(ctx, "report", "report@NO@");
		verify(base).handleNavigation(ctx, "report", "report");
		assertEquals(Arrays.asList("/index.xhtml"), stack());

		// "@clear@" is stripped from the outcome and empties the whole stack.
		handler.handleNavigation(ctx, "index", "@clear@index");
		verify(base).handleNavigation(ctx, "index", "index");
		assertEquals(Collections.emptyList(), stack());
	}

	@Test
	void backToPrevRestoresTheLastRecordedView() {
		NavigationHandler base = mock(NavigationHandler.class);
		UIViewRoot index = view("/index.xhtml", "saved");
		holder.recordNavigation(null, null, "/index.xhtml", index);
		index.getViewMap().put("bean", "changed");
		UIViewRoot journal = view("/journal.xhtml", "j");
		ctx.setViewRoot(journal);

		// "@backToPrev@" is handled without the wrapped handler. The last recorded view becomes
		// the view root with its saved map, the current root takes its view id, and the entry
		// leaves the stack.
		new CustomNavigationHandler(base).handleNavigation(ctx, "#{bean.back}", "@backToPrev@");
		verify(base, never()).handleNavigation(any(), any(), any());
		assertSame(index, ctx.getViewRoot());
		assertEquals("/index.xhtml", journal.getViewId());
		assertEquals("saved", index.getViewMap().get("bean"));
		assertEquals(Collections.emptyList(), stack());
	}

	@Test
	void viewHandlerRecordsEachRenderedView() throws IOException {
		ViewHandler wrapped = mock(ViewHandler.class);
		UIViewRoot index = view("/index.xhtml", "i");
		// Rendering delegates to the wrapped handler and pushes the rendered view.
		new CustomViewHandler(wrapped).renderView(ctx, index);
		verify(wrapped).renderView(ctx, index);
		assertEquals(Arrays.asList("/index.xhtml"), stack());
	}

	@Test
	void moduleNavigationEndsTheSessionAndRedirects() throws IOException {
		HttpSession session = mock(HttpSession.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(session.getAttributeNames()).thenReturn(Collections.enumeration(Arrays.asList("token")));
		when(ctx.getExternalContext().getSession(false)).thenReturn(session);
		when(ctx.getExternalContext().getResponse()).thenReturn(response);

		// The session is invalidated, the response is redirected to the URL as given, and
		// responseComplete ends the JSF lifecycle for the request.
		new ModuleNavigationBean().handleNavigation("/app/index.xhtml");
		verify(session).invalidate();
		verify(response).sendRedirect("/app/index.xhtml");
		verify(ctx).responseComplete();

		// When the redirect fails, here as on a committed response, the failure becomes an error
		// message instead of an exception.
		doThrow(new IllegalStateException("committed")).when(response).sendRedirect(anyString());
		new ModuleNavigationBean().handleNavigation("/app/index.xhtml");
		ArgumentCaptor<FacesMessage> message = ArgumentCaptor.forClass(FacesMessage.class);
		verify(ctx).addMessage(any(), message.capture());
		assertEquals("Пренасочването не успя!", message.getValue().getSummary());
		assertEquals(FacesMessage.SEVERITY_ERROR, message.getValue().getSeverity());
	}

	@Test
	void lifeCycleListenerLogsEveryPhaseAtDebug() {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.err is swapped so the listener's log lines can be read. The finally block puts it
		// back even if a call inside fails.
		System.setErr(new PrintStream(buffer));
		try {
			LifeCycleListener listener = new LifeCycleListener();
			// The listener asks for every phase and logs a start line before and an end line after
			// each one.
			assertEquals(PhaseId.ANY_PHASE, listener.getPhaseId());
			listener.beforePhase(new PhaseEvent(ctx, PhaseId.RENDER_RESPONSE, mock(Lifecycle.class)));
			listener.afterPhase(new PhaseEvent(ctx, PhaseId.RENDER_RESPONSE, mock(Lifecycle.class)));
		} finally {
			System.setErr(err);
		}
		assertTrue(buffer.toString().contains("START PHASE RENDER_RESPONSE"), buffer.toString());
		assertTrue(buffer.toString().contains("END PHASE RENDER_RESPONSE"), buffer.toString());
	}
}
