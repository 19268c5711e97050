/*
 * Builds the navigation drawer: a profile header plus a vertical list of fixed entries and
 * context-menu services taken from app data. updateItems fills menuVoices in a fixed order (Home,
 * then optional Check updates, then one item per service, then optional Info) and records the last
 * index. onClick maps a tapped position back through that same order, so the two methods must
 * change together. Each handled click is traced through the hosting DM_AbstractActivity's tracker
 * and then switches content, posts a UiEvent, or launches the service through DM_LauncherManager.
 * drawProfile fills the header from DM_App.dmData.data.currentUser.
 */
package it.velreria.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_LauncherManager;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.engine.model.SideMenuItem;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.adapters.SideMenuRecyclerAdapter;
import it.velreria.app.ui.decorators.DividerItemDecoration;
import it.velreria.app.utils.UIUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

/**
 * Questo è il frammento che costiutisce la drawer menu
 *
 */

public class SideMenuFragment extends Fragment {

	private RecyclerView.Adapter mAdapter;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;

	private ArrayList<SideMenuItem> menuVoices;
	private SideMenuRecyclerAdapter adapter;
	private ImageView img;
	private TextView username;
	private TextView email;
	private View profileContainer;
	/**
	 * Index of the last menu entry, set by updateItems; with Info enabled it is Info's position.
	 * For example, Home, Check updates, three services and Info make six items, so last is 5.
	 */
	private int last = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Items are built before any view exists, so the adapter usually comes from here;
		// profileContainer is still null, so the profile is not drawn yet.
		updateItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = null;
		// Without a container nothing is inflated, and the view fields stay null.
		if (container != null) {
			rootView = inflater.inflate(R.layout.fragment_menu_drawer, container, false);

			mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
			mRecyclerView.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);

			// vertical list divider
			RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
			mRecyclerView.addItemDecoration(itemDecoration);

			// UTENTE
			profileContainer = rootView.findViewById(R.id.profileContainer);
			img = (ImageView) rootView.findViewById(R.id.img);
			username = (TextView) rootView.findViewById(R.id.username);
			email = (TextView) rootView.findViewById(R.id.email);
			username.setTypeface(UIUtils.Roboto_Light);
			email.setTypeface(UIUtils.Roboto_Regular);

			profileContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (getActivity() instanceof DM_AbstractActivity) {
						if (!getActivity().isFinishing()) {
							((DM_AbstractActivity) getActivity()).closeMenu();
							((DM_AbstractActivity) getActivity())
									.switchContent(new ProfileFragment(), false, getString(R.string.login));
						}
					}
				}
			});

			// ADAPTER sidemenu
			if (adapter == null) {
				// The adapter is normally already created by updateItems. Either way it wraps the
				// menuVoices instance, which updateItems clears and refills in place, so
				// notifyDataSetChanged is enough to show changes.
				adapter = new SideMenuRecyclerAdapter(menuVoices);
			}
			// The listener is set again on each view creation and hands only the position to
			// onClick.
			adapter.setOnHolderClickListener(new SideMenuRecyclerAdapter.OnHolderClick() {
				@Override
				public void onItemClick(View view, int position) {
					SideMenuFragment.this.onClick(position);
				}
			});
			mRecyclerView.setAdapter(adapter);

			drawProfile();
		}

		return rootView;
	}

	private void drawProfile() {
		// Any exception, for example a missing current user, is printed, and the header stays as
		// far as it was filled.
		try {
			// The picture and the whole header are shown only when the picture is visible and has
			// a URL; otherwise the container is GONE even if names are set.
			if (DM_App.dmData.data.currentUser.isPicVisible() && DM_App.dmData.data.currentUser.getPictureUrl() != null) {
				DM_App.imgLoader.displayImage(DM_App.dmData.data.currentUser.getPictureUrl(), img);
				img.setVisibility(View.VISIBLE);
				profileContainer.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.INVISIBLE);
				profileContainer.setVisibility(View.GONE);
			}

			if (DM_App.dmData.data.currentUser.getUserName() != null) {
				username.setText(DM_App.dmData.data.currentUser.getUserName());
			} else {
				username.setText(null);
			}

			// The second text line shows "name surname" only when both are present; for example,
			// name "A" and surname "B" give "A B", and otherwise the line is cleared.
			if (DM_App.dmData.data.currentUser.getName() != null && DM_App.dmData.data.currentUser.getSurname() != null) {
				String user = DM_App.dmData.data.currentUser.getName() + " " + DM_App.dmData.data.currentUser.getSurname();
				email.setText(user);
			} else {
				email.setText(null);
			}

		} catch (Exception exep) {
			exep.printStackTrace();
		}
	}

	public void onClick(int position) {

		DM_Service service = null;
		SideMenuItem item = null;

		// A position past the list end leaves item, and so service, null.
		if (menuVoices != null && menuVoices.size() > position) {
			item = menuVoices.get(position);
		}

		if (item != null) {
			service = item.getService();
		}

		String gaid = "";
		// gaid is the service id for service entries and stays "" for Home, Check updates and
		// Info, which have no service.
		if (service != null && service.getId() != null && !"".equalsIgnoreCase(service.getId())) {
			gaid = service.getId();
		}

		// close sidemenu
		if (getActivity() instanceof DM_AbstractActivity && !getActivity().isFinishing()) {
			((DM_AbstractActivity) getActivity()).closeMenu();
		}

		// Until the on-start sequence has completed, any tap only closes the menu and posts
		// ON_START_RESUME; no navigation happens.
		if (!DM_App.dmData.data.onstartManager.isCompleted()) {
			// try to continue onstart
			EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.ON_START_RESUME.ordinal(), null));
			return;

		}

		// last item is the info screen, when enabled
		if (position == last && DM_Config.INFORMATION_SIDEMENU_ENABLED) {

			if (getActivity() instanceof DM_AbstractActivity && !getActivity().isFinishing()) {
				DM_Config.DMA_CATEGORIES category = DM_Config.DMA_CATEGORIES.ContextMenu;
				DM_Config.DMA_ACTIONS action = DM_Config.DMA_ACTIONS.Click;
				DM_Config.DMA_LABELS label = DM_Config.DMA_LABELS.Info;

				((DM_AbstractActivity) getActivity()).tracker.traceCustom(category.name(), action.name(), gaid, label.name(), 1, 0, null);

				((DM_AbstractActivity) getActivity()).switchContent(new InfoFragment(), false, getString(it.velreria.catalogue.R.string.info));
			}

			return;
		}

		// Cases 0 and 1 hold only because updateItems adds Home first and Check updates second.
		// With Check updates disabled, position 1 is the first service and reaches the service
		// handling through the break.
		switch (position) {
			case 0:
				// home click
				if (getActivity() instanceof DM_AbstractActivity && !getActivity().isFinishing()) {

					DM_Config.DMA_CATEGORIES category = DM_Config.DMA_CATEGORIES.ContextMenu;
					DM_Config.DMA_ACTIONS action = DM_Config.DMA_ACTIONS.Click;
					DM_Config.DMA_LABELS label = DM_Config.DMA_LABELS.Home;

					((DM_AbstractActivity) getActivity()).tracker.traceCustom(category.name(), action.name(), gaid, label.name(), 1, 0, null);

					DM_Helper.getInstance(getActivity()).leverRoot();

					((DM_AbstractActivity) getActivity()).switchContent(null, true, getString(it.velreria.mdm.R.string.app_name));

				}

				return;

			case 1:
				if (DM_Config.CHECKUPDATE_SIDEMENU_ENABLED) {
					// check update click

					if (getActivity() instanceof DM_AbstractActivity && !getActivity().isFinishing()) {

						DM_Config.DMA_CATEGORIES category = DM_Config.DMA_CATEGORIES.ContextMenu;
						DM_Config.DMA_ACTIONS action = DM_Config.DMA_ACTIONS.Click;
						DM_Config.DMA_LABELS label = DM_Config.DMA_LABELS.CheckUpdate;

						((DM_AbstractActivity) getActivity()).tracker.traceCustom(category.name(), action.name(), gaid, label.name(), 1, 0, null);

						EventBus.getDefault().post(new UiEvent(UiEvent.FOREGROUND_UPDATE, null));
					}

					return;
				}
				break;
			default:
		}

		// Service entries are traced with their title from getServiceTitle as the label, then
		// launched through a new DM_LauncherManager.
		if (getActivity() instanceof DM_AbstractActivity && !getActivity().isFinishing()) {

			DM_Config.DMA_CATEGORIES category = DM_Config.DMA_CATEGORIES.ContextMenu;
			DM_Config.DMA_ACTIONS action = DM_Config.DMA_ACTIONS.Click;
			String label = DM_Helper.getInstance(getActivity()).getServiceTitle(service, null);

			((DM_AbstractActivity) getActivity()).tracker.traceCustom(category.name(), action.name(), gaid, label, 1, 0, null);

			DM_LauncherManager menuManager = new DM_LauncherManager(getActivity());
			menuManager.clickService(service, false);

		}

	}

	/**
	 * Rebuilds the list from config flags and current data; the profile is redrawn only once the
	 * view exists, which is when profileContainer is non-null.
	 */
	public void updateItems() {

		if (menuVoices == null) {
			menuVoices = new ArrayList<SideMenuItem>();
		} else {
			menuVoices.clear();
		}

		menuVoices.add(new SideMenuItem(getString(R.string.home), null, "fa-home"));

		if (DM_Config.CHECKUPDATE_SIDEMENU_ENABLED) {
			menuVoices.add(new SideMenuItem(getString(R.string.check_updates), null, "fa-refresh"));
		}

		// Service titles are localised with the helper's default locale prefix.
		ArrayList<DM_Service> services = DM_App.dmData.data.getContextMenuServices();
		String prefix = DM_Helper.getInstance(getActivity()).getDefaultLocalePrefix();

		for (DM_Service service : services) {
			menuVoices.add(new SideMenuItem(service.getTitle(prefix), service, "fa-chevron-circle-right"));
		}

		if (DM_Config.INFORMATION_SIDEMENU_ENABLED) {
			menuVoices.add(new SideMenuItem(getString(it.velreria.catalogue.R.string.info), null, "fa-info"));
		}

		// Home is always added, so last is at least 0.
		last = menuVoices.size() - 1;

		// ADAPTER
		if (adapter == null) {
			adapter = new SideMenuRecyclerAdapter(menuVoices);
		}

		adapter.notifyDataSetChanged();

		if (profileContainer != null) {
			drawProfile();
		}

	}

}
