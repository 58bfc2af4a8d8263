/*
 * Click handler that flips the all-isochrones button between its show and hide labels and stores
 * the new state under show_wr through the routing calculation's editor.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.valtarel.paid.R;
import com.valtarel.weather_routing.RoutingCalc;
import com.valtarel.weather_routing.RoutingCalc$WeatherRoutingAsync;

public
class ShowWrToggleClickListener implements View.OnClickListener
{
  final RoutingCalc$WeatherRoutingAsync routingTask;

  public
  ShowWrToggleClickListener(RoutingCalc$WeatherRoutingAsync routingTask)
  {
    this.routingTask = routingTask;
  }

  @Override
  public
  void onClick(View v)
  {
    // The button is looked up on each click through the activity of the task's routingCalc.
    Button button_view_all_isochrones = (Button) RoutingCalc.getActivity(routingTask.routingCalc).findViewById(R.id.btnShowWrToggle);
    Resources res = RoutingCalc.getContext(routingTask.routingCalc).getResources();
    // The button text holds the state: a show label turns into hide and stores show_wr true, and
    // the reverse.
    if (button_view_all_isochrones.getText().equals(res.getString(R.string.show_all_isochrones)))
    {
      button_view_all_isochrones.setText(R.string.hide_all_isochrones);
      // commit writes the preference synchronously, so show_wr is stored before onClick returns.
      RoutingCalc.getEditor(routingTask.routingCalc).putBoolean("show_wr", true);
      RoutingCalc.getEditor(routingTask.routingCalc).commit();
    } else
    {
      button_view_all_isochrones.setText(R.string.show_all_isochrones);
      RoutingCalc.getEditor(routingTask.routingCalc).putBoolean("show_wr", false);
      RoutingCalc.getEditor(routingTask.routingCalc).commit();
    }
  }
}
