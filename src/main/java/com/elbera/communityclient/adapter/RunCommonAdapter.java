/*
 * Shows short labelled lines of contact, address and time details for an errand order, one string
 * per row. The int type, fixed in the constructor, picks the list that gives both the row count
 * and the labels: 0 reads contactMessage, 1 reads serverInfo, 3 reads takeMessage and 4 reads
 * receiveMessage. With type 0, the runType string from setType further chooses the labels for
 * "song", "paidui" or any other value. Every row hides the time text and the arrow icon and shows
 * only the tips text.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

//跑腿和物品放价格的地址电话
public class RunCommonAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	private List<String> contactMessage = new ArrayList<>();
	private List<String> serverInfo = new ArrayList<>();
	private List<String> takeMessage = new ArrayList<>();
	private List<String> receiveMessage = new ArrayList<>();
	/**
	 * Set through setType(String). It is separate from the int type and is read only when type is
	 * 0.
	 */
	private String runType;

	/**
	 * Besides the values described below, 3 lists pickup details and 4 lists delivery details,
	 * each as address, house number and contact.
	 */
	private int type;

	public RunCommonAdapter(Context context, int type) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type; // 0: 获取联系人（四条消息）
							// 1.跑腿提醒（两条消息）
	}

	@Override
	public int getCount() {
		// Any type other than 0, 1, 3 or 4 reports 2 rows, and getView sets no text on them.
		if (type == 0) {
			return contactMessage == null ? 0 : contactMessage.size();
		} else if (type == 1) {
			return serverInfo == null ? 0 : serverInfo.size();
		} else if (type == 3) {
			return takeMessage == null ? 0 : takeMessage.size();
		} else if (type == 4) {
			return receiveMessage == null ? 0 : receiveMessage.size();
		} else
			return 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_run_common, null);
			holder = new ViewHolder();
			holder.tips = (TextView) convertView.findViewById(R.id.common_tips);
			holder.time = (TextView) convertView.findViewById(R.id.common_time);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.common_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == 0) {
			holder.time.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.tips.setVisibility(View.VISIBLE);

			// For "song" only positions 0 and 1 are labelled. Both strings go through
			// Utils.convertDate, as the pickup time and the receipt time.
			if ("song".equals(runType)) {
				if (position == 0) {
					String takeTime = Utils.convertDate(
							contactMessage.get(position), "yyyy-MM-dd HH:mm");
					holder.tips.setText("取货时间:" + takeTime);
				} else if (position == 1) {
					String receiveTime = Utils.convertDate(
							contactMessage.get(position), "yyyy-MM-dd HH:mm");
					holder.tips.setText("收货时间:" + receiveTime);
				}
			} else if ("paidui".equals(runType)) {
				// For "paidui" the four strings are expected in this order: contact, phone,
				// service address and service time. Only the fourth is formatted as a date.
				if (position == 0) {
					holder.tips.setVisibility(View.VISIBLE);
					holder.tips.setText("联系人:" + contactMessage.get(position));
				} else if (position == 1) {
					holder.tips.setText("联系电话:" + contactMessage.get(position));
				} else if (position == 2) {
					holder.tips.setText("服务地址:" + contactMessage.get(position));
				} else if (position == 3) {
					String time = Utils.convertDate(
							contactMessage.get(position), "yyyy-MM-dd HH:mm");
					holder.tips.setText("服务时间:" + time);
				}
			} else {
				// Any other runType uses the same order, but positions 2 and 3 are labelled as the
				// receiving address and the receiving time.
				if (position == 0) {
					holder.tips.setVisibility(View.VISIBLE);
					holder.tips.setText("联系人:" + contactMessage.get(position));
				} else if (position == 1) {
					holder.tips.setText("联系电话:" + contactMessage.get(position));
				} else if (position == 2) {
					holder.tips.setText("收货地址:" + contactMessage.get(position));
				} else if (position == 3) {
					String time = Utils.convertDate(
							contactMessage.get(position), "yyyy-MM-dd HH:mm");
					holder.tips.setText("收货时间:" + time);
				}
			}
		} else if (type == 1) {
			holder.tips.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);

			if (position == 0) {
				holder.tips.setText("联系人:" + serverInfo.get(position));
				holder.tips.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				holder.tips.setText("联系电话:" + serverInfo.get(position));
				holder.tips.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				// A third serverInfo entry gets no text, because its row's tips view is hidden.
				holder.tips.setVisibility(View.GONE);
			}
		} else if (type == 3) {
			holder.tips.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);

			if (position == 0) {
				holder.tips.setText("取货地址:" + takeMessage.get(position));
			} else if (position == 1) {
				holder.tips.setText("门牌号:" + takeMessage.get(position));
			} else if (position == 2) {
				holder.tips.setText("联系人:" + takeMessage.get(position));
			}
		} else if (type == 4) {
			holder.tips.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			if (position == 0) {
				holder.tips.setText("收货地址:" + receiveMessage.get(position));
			} else if (position == 1) {
				holder.tips.setText("门牌号:" + receiveMessage.get(position));
			} else if (position == 2) {
				holder.tips.setText("联系人:" + receiveMessage.get(position));
			}
		}

		return convertView;
	}

	/**
	 * The setters replace the list reference itself. Passing null makes getCount report 0 for the
	 * matching type.
	 */
	public void setContactMessage(List<String> contactMessage) {
		this.contactMessage = contactMessage;
	}

	public void setServerInfo(List<String> serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * Despite its name, this sets the string runType; the int type chosen in the constructor
	 * cannot be changed.
	 */
	public void setType(String type) {
		this.runType = type;
	}

	public void setTakeMessage(List<String> takeMessage) {
		this.takeMessage = takeMessage;
	}

	public void setReceiveMessage(List<String> receiveMessage) {
		this.receiveMessage = receiveMessage;
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView time;
		private TextView tips;
	}
}
