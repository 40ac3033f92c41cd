/*
 * Lists the charge cards that the core provides, showing each card's name and description. Tapping
 * a row opens ChargeActivity for that card's id. The row maps live in a list shared with the
 * adapter; render rebuilds that list in place once the service is bound and then notifies the
 * adapter.
 */
package com.dorvidex.idear.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.ChargeCard;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChargeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private AdvAdapter chargeAdapter;
	/**
	 * Backing list of the adapter; it is only cleared and refilled, never replaced, so the adapter
	 * keeps seeing it.
	 */
	private List<Map<String, Object>> chargeDataMapList = new LinkedList<Map<String, Object>>();
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chargelist);

		chargeAdapter = new AdvAdapter(this,chargeDataMapList,
				R.layout.item_charge,
                new String[] { "Name", "Description" },
                new int[] { R.id.chargeNameView, R.id.chargeDescriptionView });
		ListView listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(chargeAdapter);
		listView.setOnCreateContextMenuListener(this);
	}
	
	@Override 
    protected void onServiceReady() {
        super.onServiceReady();
        render();
    }
	
	private void render() {
		// Clearing first keeps a repeated onServiceReady from duplicating rows.
		chargeDataMapList.clear();
	
		List<ChargeCard> chargeCards = getCore().getChargeCardList();
		for (ChargeCard chargeCard : chargeCards) {
			HashMap<String, Object> datamap = new HashMap<String, Object>();
			// "Id" is not bound to any view; it is kept so that onItemClick can pass it on.
			datamap.put("Id", chargeCard.getId());
			datamap.put("Name", chargeCard.getName());
			datamap.put("Description", chargeCard.getDescription());
			chargeDataMapList.add(datamap);
		}
		
		chargeAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void onClick(View view) {
        
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SimpleAdapter reports the row position as the item id, so id indexes the list directly.
		HashMap<String,Object> datamap = (HashMap<String,Object>) chargeDataMapList.get((int) id);
		
		String chargeCardId = (String) datamap.get("Id");
		
        Intent intent = new Intent();
        intent.setClass(this, ChargeActivity.class);
        intent.putExtra("ChargeCardId", chargeCardId);
        startActivity(intent);
	}
	
	/**
	 * Adds nothing to SimpleAdapter; it is used only as the list's adapter type.
	 */
	public class AdvAdapter extends SimpleAdapter {

        public AdvAdapter(Context context,List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }
	
}
