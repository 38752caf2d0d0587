// Stands in for DayArrayAdapter of the kankan android-wheel library's samples, which the app keeps
// in kankan.wheel.widget.adapters (not served by any registry). Item i is the day i days after the
// given calendar's date, shown as "Today" for today's date and as e.g. "Mon 3 Mar" otherwise.
// With daysAhead > 0 the wheel holds that date and the daysAhead days after it; 0 gives the
// samples' 20 days.
package kankan.wheel.widget.adapters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayArrayAdapter extends AbstractWheelTextAdapter {

    private static final int DEFAULT_DAYS_COUNT = 20;

    private Calendar calendar;
    private int daysCount;

    public DayArrayAdapter(Context context, Calendar calendar, int daysAhead) {
        super(context);
        this.calendar = calendar;
        daysCount = daysAhead > 0 ? daysAhead + 1 : DEFAULT_DAYS_COUNT;
    }

    @Override
    public int getItemsCount() {
        return daysCount;
    }

    @Override
    public CharSequence getItemText(int index) {
        Calendar day = (Calendar) calendar.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        Calendar today = Calendar.getInstance();
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
            return "Today";
        return new SimpleDateFormat("EEE d MMM").format(day.getTime());
    }
}
