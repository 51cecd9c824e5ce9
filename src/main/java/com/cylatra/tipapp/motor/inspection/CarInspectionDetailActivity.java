/*
 * Lists the image groups of one inspection order and sends the user to the chosen group's detail
 * screen. onCreate creates an empty list and its adapter, reads the Order from the intent, then
 * starts a background request for the order's image groups. On the UI thread the response fills
 * the list and updates both the header and the Order's status and license text. Tapping a row
 * stores the group on the Order, opens the picture screen for the AROUND group or the other-detail
 * screen for any other group, and closes this one. Back navigation reopens OrderDetailActivity.
 */
package com.cylatra.tipapp.motor.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.service.adapter.CarImageRecyclerAdapter;
import com.cylatra.tipapp.service.adapter.RecyclerTouchListener;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.motor.CarImage;
import com.cylatra.tipapp.service.models.motor.Order;
import com.cylatra.tipapp.service.models.motor.response.CarImageListResponse;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class CarInspectionDetailActivity extends AppCompatActivity{

	/**
	 * Every row gets this colour regardless of the status the server reports for it.
	 */
	private static final String COLOR_STATUS_WAIT = "#f9a825";

	/**
	 * Passed to the adapter at construction. Rows are appended to this list, and
	 * notifyDataSetChanged is called afterwards.
	 */
	private List<CarImage> carImageList;
	private CarImageRecyclerAdapter carImageRecycleAdapter;
	private Order order;

	private TextView textViewOrderId;
	private TextView textViewCarLicenseNumber;
	private TextView textViewStatus;
	private TextView textViewTransactionText;

	/**
	 * Written on the background thread and read in onPostExecute. It stays null when the request
	 * throws.
	 */
	private CarImageListResponse carImageListResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_inspection_detail);

		// Must exist before bindOrderView, which hands it to the adapter.
		carImageList = new ArrayList<>();

		bindWidgets();
		setUpEvent();
		bindOrderView();
		setUpData();

		// Started after setUpData because the request reads the order's transaction id.
		new FeedCarImageList().execute();

		ViewPump.init(ViewPump.builder()
				.addInterceptor(
						new CalligraphyInterceptor(new CalligraphyConfig.Builder()
								.setDefaultFontPath(getResources().getString(R.string.font))
								.setFontAttrId(R.attr.fontPath)
								.build()
						)
				)
				.build());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private void bindWidgets(){
		textViewOrderId = (TextView) findViewById(R.id.textView_transaction_id);
		textViewCarLicenseNumber = (TextView) findViewById(R.id.textView_carlicense_number);
		textViewStatus = (TextView) findViewById(R.id.textView_status);
		textViewTransactionText = (TextView) findViewById(R.id.textView_transaction_text);
	}

	private void setUpData(){
		order = getIntent().getParcelableExtra(Order.className);

		textViewOrderId.setText(order.getTransactionId());
		if(StringUtils.isNotBlank(order.getTransactionText())){
			textViewTransactionText.setText(order.getTransactionText());
		}
	}

	private void bindOrderView(){
		carImageRecycleAdapter = new CarImageRecyclerAdapter(carImageList);

		RecyclerView carImageRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_inspectiion_detail);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		carImageRecyclerView.setLayoutManager(layoutManager);
		carImageRecyclerView.setAdapter(carImageRecycleAdapter);

		carImageRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), carImageRecyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				// The position indexes carImageList, which holds the rows in the order the server
				// returned them.
				CarImage carImage = carImageList.get(position);

				// Only the group code AROUND goes to the picture screen. Every other group also
				// carries its description to the other-detail screen.
				if(carImage.getGroup().equals("AROUND")){
					Intent intent = new Intent(getApplicationContext(), CarInspectionPictureDetailActivity.class);
					// The Order is mutated before it is parceled into the extra, so the next
					// screen sees the group and the status loaded by the request.
					order.setGroupImageDetail(carImage.getGroup());
					intent.putExtra(Order.className, order);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

					CarInspectionDetailActivity.this.finish();
				}else{
					Intent intent = new Intent(getApplicationContext(), CarInspectionOtherDetailActivity.class);
					order.setGroupImageDetail(carImage.getGroup());
					order.setGroupDesc(carImage.getGroupDesc());
					intent.putExtra(Order.className, order);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

					CarInspectionDetailActivity.this.finish();
				}
			}

			@Override
			public void onLongClick(View view, int position) {
			}
		}));
	}

	public void backActivity(View view) {
		// Opens the order screen with a fresh intent carrying no extras, then closes this one.
		startActivity( new Intent( getApplicationContext(), OrderDetailActivity.class ) );
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then the order screen is started the same way as in
		// backActivity.
		super.onBackPressed();

		startActivity( new Intent( getApplicationContext(), OrderDetailActivity.class ) );
		this.finish();
	}

	private void setUpEvent(){
	}

	private class FeedCarImageList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showLoadinDialog(CarInspectionDetailActivity.this);
		}

		@Override
		protected String doInBackground(String... args) {
			// The call runs synchronously on the task's worker thread, with the locale string
			// resource and the transaction id as parameters.
			Interface apiService = Interface.retrofit.create(Interface.class);

			Call<CarImageListResponse> call = apiService.carImageList(getString(R.string.locale), order.getTransactionId());

			try {
				Log.i("url cin","Result = " + call.request().url().toString());
				// body() is null for a non-success response. An IOException is only logged, which
				// also leaves the field null.
				carImageListResponse = call.execute().body();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The return value is unused; the data travels through carImageListResponse instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// request failed or returned no body
			if(carImageListResponse == null){
				DialogUtil.dismissLoadingDialog();
				return;
			}

			// A missing or empty image list adds no rows, but the header and the Order are still
			// updated below.
			if(carImageListResponse.images != null && carImageListResponse.images.size() > 0){

				for (CarImageListResponse.ImageItem item: carImageListResponse.images) {
					CarImage carImage = new CarImage();
					carImage.setSeq(item.getSeq());
					carImage.setGroup(item.getGroup());
					carImage.setGroupDesc(item.getGroupDesc());
					carImage.setStatus(item.getStatus());
					carImage.setStatusDesc(item.getStatusDesc());
					carImage.setStatusColor(COLOR_STATUS_WAIT);
					carImage.setRejected(item.isRejected());

					carImageList.add(carImage);
				}

				carImageRecycleAdapter.notifyDataSetChanged();
			}

			// License number and province are joined with one space, the same string that is
			// stored on the Order.
			textViewCarLicenseNumber.setText(carImageListResponse.licenseNumber + " " + carImageListResponse.province);
			textViewStatus.setText(carImageListResponse.statusDesc);

			order.setStatus(carImageListResponse.status);
			order.setStatusText(carImageListResponse.statusDesc);
			order.setLicenseNumberAndProvince(carImageListResponse.licenseNumber + " " + carImageListResponse.province);
			DialogUtil.dismissLoadingDialog();
		}
	}
}
