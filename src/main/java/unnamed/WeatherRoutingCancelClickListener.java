/*
 * Click handler that cancels the running weather routing task and then hides the cancel button.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.valtarel.paid.R;
import com.valtarel.weather_routing.RoutingCalc;
import com.valtarel.weather_routing.RoutingCalc$WeatherRoutingAsync;

public
class WeatherRoutingCancelClickListener implements View.OnClickListener
{
  final RoutingCalc$WeatherRoutingAsync routingTask;

  public
  WeatherRoutingCancelClickListener(RoutingCalc$WeatherRoutingAsync routingTask)
  {
    this.routingTask = routingTask;
  }

  @Override
  public
  void onClick(View v)
  {
    // With true, the worker thread is interrupted if it is running, and AsyncTask calls
    // onCancelled instead of onPostExecute.
    routingTask.cancel(true);
    // hide the cancel button
    Button button = (Button) RoutingCalc.getActivity(routingTask.routingCalc).findViewById(R.id.cancelBut);
    // INVISIBLE hides the button but keeps its space in the layout.
    button.setVisibility(View.INVISIBLE);
  }
}
