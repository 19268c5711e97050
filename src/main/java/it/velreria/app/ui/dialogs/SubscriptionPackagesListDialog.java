/*
 * Builds a two-level list of subscription packages from the parser passed in the launching Intent
 * under "data", then hands the chosen package and renewal to SubscriptionPayDialog. onCreate walks
 * the parser's renewal options once. It makes one group row per package, holding the title and its
 * service names, and one child row per renewal, holding the title, formatted amount with currency,
 * and value with value type. The packages field keeps that same list, so onChildClick can map
 * clicked positions back to model objects; this relies on groups and children being added in list
 * order.
 */
package it.velreria.app.ui.dialogs;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import it.velreria.app.engine.model.DM_Payment_Package;
import it.velreria.app.engine.model.DM_Payment_PackageInfo;
import it.velreria.app.engine.model.DM_Payment_Paymode;
import it.velreria.app.engine.model.DM_Payment_Renewal;
import it.velreria.app.engine.model.DM_Payment_Service;
import it.velreria.app.engine.parsers.DM_RenewalPackagesParser;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionPackagesListDialog extends ExpandableListActivity{
	private static final String TAG= LogUtils.makeLogTag(SubscriptionPackagesListDialog.class);
	private static final String NAME="NAME";
	private static final String DESCR="DESCR";
	private ExpandableListAdapter mAdapter;

	/**
	 * Filled in onCreate and read in onChildClick; adapter group index i is index i here.
	 */
	ArrayList<DM_Payment_Package> packages;
	ArrayList<DM_Payment_PackageInfo> packagesList= new ArrayList<DM_Payment_PackageInfo>();


	@Override
	public void onCreate(Bundle savedInstanceState) {            
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcription_packages);

		List<Map<String, String>> pacakgeData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> renewalData = new ArrayList<List<Map<String, String>>>();

		// The extra must be present and of this Parcelable type, or pkgParser is null and the next
		// line throws.
		DM_RenewalPackagesParser pkgParser = getIntent().getParcelableExtra("data");		
		packages = pkgParser.getRenewalOptions();

		for (int i=0; i<packages.size(); i++) {
			DM_Payment_PackageInfo dmPackage = new DM_Payment_PackageInfo();
			dmPackage.setId(packages.get(i).getId());
			dmPackage.setName(packages.get(i).getName());
			dmPackage.setTitle(packages.get(i).getTitleInterTagValue());

			ArrayList<String> servicesIncluded = new ArrayList<String>();
			String subscriptionCode = "";
			ArrayList<DM_Payment_Service> services = packages.get(i).getServices();
			int j=0;
			for (j=0; j<services.size(); j++) {
				// Each name is prefixed with a space, so services A and B give " A B"; the string
				// becomes the group's DESCR.
				subscriptionCode+=" "+ services.get(j).getName();
				if (services.get(j).getName()!=null) servicesIncluded.add(services.get(j).getName());			
			}

			Map<String, String> curGroupMap = new HashMap<String, String>();
			pacakgeData.add(curGroupMap);
			curGroupMap.put(NAME, packages.get(i).getTitleInterTagValue());
			curGroupMap.put(DESCR, subscriptionCode);

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			ArrayList<DM_Payment_Renewal> renewals = packages.get(i).getRenewals();
			for (j=0; j<renewals.size(); j++) {
				try{
					int value = Integer.parseInt(renewals.get(j).getValue());						
				}catch(Exception e){						
				}

				// EUR stays only when the renewal has no paymodes; otherwise the loop leaves the
				// currency of the last paymode.
				String currency = "EUR";

				ArrayList<DM_Payment_Paymode> paymodes = renewals.get(j).getPaymodes();
				LogUtils.i(TAG, "PAYMODES SIZE = " + paymodes.size());			
				for (DM_Payment_Paymode mode : paymodes) {
					currency = mode.getCurrency();
				}

				// Always two decimals, but the leading zero can drop: 12.5 gives "12.50", 0.5
				// gives ".50".
				DecimalFormat dec = new DecimalFormat("#.00");

				// The amount is a string; a non-numeric value makes Double.valueOf throw out of
				// onCreate.
				double amount = Double.valueOf(renewals.get(j).getAmount());			
				String renewDescr = renewals.get(j).getValue() + renewals.get(j).getValueType();
				String renew_code = renewals.get(j).getCode();
				String renewTitle = renewals.get(j).getTitle();

				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				// Two spaces before the price and none before the currency: title "Monthly",
				// amount 9.9, currency EUR gives "Monthly  9.90EUR".
				curChildMap.put(NAME, renewTitle+"  " +dec.format(amount) + currency);
				curChildMap.put(DESCR, renewDescr);
			}
			renewalData.add(children);

			dmPackage.setRenewals(renewals);
			packagesList.add(dmPackage);			  
		}		

		// Groups use the platform one-line layout and children the two-line layout, binding NAME
		// and DESCR to text1 and text2.
		mAdapter = new SimpleExpandableListAdapter( this, pacakgeData,
				android.R.layout.simple_expandable_list_item_1,
				new String[] {  NAME, DESCR},
				new int[] {android.R.id.text1, android.R.id.text2 },
				renewalData,
				android.R.layout.simple_expandable_list_item_2,
				new String[] {NAME, DESCR },
				new int[] { android.R.id.text1, android.R.id.text2 }
				);

		setListAdapter(mAdapter);

	}

	/**
	 * Positions index straight into packages and that package's renewals, because onCreate built
	 * groups and children in those lists' order. Both objects go on as Parcelable extras, finish()
	 * drops this list from the back stack, and true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		DM_Payment_Package   selectedPackage = packages.get(groupPosition);				
		DM_Payment_Renewal selectedRenew  = selectedPackage.getRenewals().get(childPosition);

		LogUtils.i(TAG, "PACKAGE SELECTED = " +groupPosition);
		LogUtils.i(TAG, "RENEW SELECTED = "+ childPosition );
		LogUtils.i(TAG, "PACKAGE TITLE = "+ selectedPackage.getTitleInterTagValue() );
		LogUtils.i(TAG, "RENEW CODE = "+ selectedRenew.getCode());
		LogUtils.i(TAG, "SELECTED PAYMODES SIZE  = "+ selectedRenew.getPaymodes().size());

		Intent intent = new Intent(this, SubscriptionPayDialog.class);
		intent.putExtra("selected_package", selectedPackage);
		intent.putExtra("selected_renew", selectedRenew);
		startActivity(intent);
		finish();

		return true;
	}

}
