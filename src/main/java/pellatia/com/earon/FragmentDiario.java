/*
 * Lists the saved sessions as a diary and keeps the list current. Sessions are loaded through
 * Sessione.getSessioni when the view is built, when the fragment resumes and when the page becomes
 * visible. Each load replaces lista and builds a new DiarioAdapter over that same list, so the
 * fragment and the adapter always read one shared list. A tap opens the session read-only in
 * RecActivity. A long press asks for confirmation, then deletes the session from storage and from
 * the list.
 */
package pellatia.com.earon;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pellatia.com.earon.rec.ModelliActivity;
import pellatia.com.earon.rec.RecActivity;
import pellatia.com.earon.rec.Sessione;
import pellatia.com.earon.utils.ModelloBarView;

public class FragmentDiario extends Fragment {
   /**
    * Backing list of the adapter currently set on the ListView; manageHeaderTitle reads it by
    * position, so it must stay the same object the adapter holds.
    */
   ArrayList<Sessione> lista;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_diario, container, false);
      ListView listView = (ListView)rootView.findViewById(R.id.lv_diario);
      // A null result becomes an empty list, so the adapter and the header logic never see null.
      this.lista = Sessione.getSessioni(this.getActivity());
      if(this.lista == null) {
         this.lista = new ArrayList<>();
      }

      DiarioAdapter adapter = new DiarioAdapter(this.getActivity(), this.lista);
      listView.setAdapter(adapter);
      return rootView;
   }

   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // Nothing is reloaded before the fragment is attached or while the page is hidden.
      if(this.getActivity() != null && isVisibleToUser) {
         this.lista = Sessione.getSessioni(this.getActivity());
         if(this.lista == null) {
            this.lista = new ArrayList<>();
         }

         // The rows are rebound to lista, empty or not, once the view exists.
         if(this.getView() != null) {
            ListView listView = (ListView)this.getView().findViewById(R.id.lv_diario);
            // A missing adapter means onCreateView has not run yet; that method will bind the
            // freshly loaded list itself.
            if(listView.getAdapter() != null) {
               DiarioAdapter adapter = new DiarioAdapter(this.getActivity(), this.lista);
               listView.setAdapter(adapter);
               adapter.notifyDataSetChanged();
            }
         }

         // Whenever this page becomes visible, it shows the activity's fab.
         this.getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
      }

   }

   /**
    * Reloads on every resume so sessions recorded or deleted elsewhere show up on return.
    */
   public void onResume() {
      super.onResume();
      if(this.getActivity() != null) {
         this.lista = Sessione.getSessioni(this.getActivity());
         if(this.lista == null) {
            this.lista = new ArrayList<>();
         }

         ListView listView = (ListView)this.getView().findViewById(R.id.lv_diario);
         if(listView.getAdapter() != null) {
            DiarioAdapter adapter = new DiarioAdapter(this.getActivity(), this.lista);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
         }
      }

      this.getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
   }

   /**
    * Wraps the list passed in, so remove() also shrinks FragmentDiario.lista and positions stay
    * aligned with the header check.
    */
   private class DiarioAdapter extends ArrayAdapter<Sessione> {
      public DiarioAdapter(Context context, List<Sessione> list) {
         super(context, R.layout.diario_list_item, list);
      }

      // Shows the "imported" header on the first item and where the imported flag changes
      private void manageHeaderTitle(int position, View itemView) {
         TextView headerTitle = (TextView)itemView.findViewById(R.id.header_diario_title);
         // For example, with flags [false, false, true, true] only position 2 shows the header,
         // where the flag first differs from its predecessor.
         if(position > 0) {
            if(FragmentDiario.this.lista.get(position).getImported() != FragmentDiario.this.lista.get(position - 1).getImported()) {
               headerTitle.setText(FragmentDiario.this.getString(R.string.imported));
               headerTitle.setVisibility(View.VISIBLE);
            } else {
               headerTitle.setVisibility(View.GONE);
            }
         } else if(position == 0) {
            if(FragmentDiario.this.lista.get(position).getImported()) {
               headerTitle.setText(FragmentDiario.this.getString(R.string.imported));
               headerTitle.setVisibility(View.VISIBLE);
            } else {
               headerTitle.setVisibility(View.GONE);
            }
         } else {
            headerTitle.setVisibility(View.GONE);
         }
      }

      /**
       * Views are recycled, so every part of the row, including the listeners and the tag, is set
       * again on each bind rather than only when the row is inflated.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
         View itemView = convertView;
         if(convertView == null) {
            itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.diario_list_item, null);
         }

         this.manageHeaderTitle(position, itemView);
         // The position is kept on the view and read when it is clicked, so a recycled row opens
         // or deletes the item it now shows, not the one it was first built for.
         itemView.setTag(position);
         itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
               // Stores 0 under "viewpager_position" in the private "com.example.app" preferences
               // before launching the read-only session screen.
               FragmentDiario.this.getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE).edit().putInt("viewpager_position", 0).apply();
               Intent intent = new Intent(FragmentDiario.this.getActivity(), RecActivity.class);
               intent.putExtra("sessioneId", DiarioAdapter.this.getItem((Integer)clickedView.getTag()).getId());
               intent.putExtra("readonly", true);
               FragmentDiario.this.startActivity(intent);
            }
         });
         itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View clickedView) {
               // Captured at the moment of the long press and used later by the dialog callback.
               final int deletePosition = (Integer)clickedView.getTag();
               AlertDialog.Builder builder = new AlertDialog.Builder(FragmentDiario.this.getActivity());
               builder.setTitle(FragmentDiario.this.getResources().getString(R.string.delete));
               builder.setMessage(FragmentDiario.this.getResources().getString(R.string.delete_explain));
               builder.setPositiveButton(FragmentDiario.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     // The session is deleted from storage by id before it is removed from the
                     // adapter, which also removes it from lista.
                     Sessione.deleteSessione(FragmentDiario.this.getActivity(), DiarioAdapter.this.getItem(deletePosition).getId());
                     DiarioAdapter.this.remove(DiarioAdapter.this.getItem(deletePosition));
                     DiarioAdapter.this.notifyDataSetChanged();
                     DiarioAdapter.this.notifyDataSetInvalidated();
                  }
               });
               builder.setNegativeButton(FragmentDiario.this.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               builder.show();
               // Returning true consumes the long press, so releasing it does not also open the session.
               return true;
            }
         });
         Sessione sessione = this.getItem(position);
         Drawable drawable = this.getDrawable(sessione);
         ((ImageView)itemView.findViewById(R.id.img_profilo)).setImageDrawable(drawable);
         // Builds a pattern with day, month, four-digit year, 24-hour hour and minute, arranged in
         // the order and with the separators of the default locale.
         String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyyyyHHmm");
         SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
         String dateText = dateFormat.format(sessione.getDInizioSessione());
         String descr = sessione.getDescr();
         // The title is the date alone when the description is null or empty.
         String title = dateText;
         if(descr != null) {
            if(!"".equals(descr)) {
               // A description longer than nine characters is cut, e.g. "Apnea training" becomes
               // "Apnea tra..." followed by two spaces and the date.
               if(descr.length() > 9) {
                  title = descr.substring(0, 9) + "...";
               } else {
                  title = descr;
               }

               title = title + "  " + dateText;
            }
         }

         ((TextView)itemView.findViewById(R.id.data_tv)).setText(title);
         // formatElapsedTime renders the total as minutes and seconds, or hours:minutes:seconds
         // from one hour up; for example, 125 becomes "02:05", and the seconds unit string is
         // appended.
         long totalSeconds = ModelliActivity.getTotalTimeSec(sessione.getSteps());
         ((TextView)itemView.findViewById(R.id.durata_tv)).setText(DateUtils.formatElapsedTime(totalSeconds) + FragmentDiario.this.getResources().getString(R.string.secondi_um));
         TextView profiloView = (TextView)itemView.findViewById(R.id.profilo_tv);
         profiloView.setText(FragmentDiario.this.getResources().getString(R.string.profilo) + ": " + sessione.getMode());
         ModelloBarView modelloBar = (ModelloBarView)itemView.findViewById(R.id.modello_bar_diario);
         modelloBar.setIntervalli(sessione.getSteps());
         // The bar in a diary row is drawn in its inactive state.
         modelloBar.setActive(false, itemView);
         return itemView;
      }

      /**
       * Matches the session mode against the localized profile names, so a mode stored in another
       * language would not match.
       */
      private Drawable getDrawable(Sessione sessione) {
         String mode = sessione.getMode();
         int drawableId;
         if(FragmentDiario.this.getResources().getString(R.string.frenzel).equals(mode)) {
            drawableId = R.drawable.frenzel_new;
         } else if(FragmentDiario.this.getResources().getString(R.string.ad_frenzel).equals(mode)) {
            drawableId = R.drawable.advanced_frenzel_new;
         } else if(FragmentDiario.this.getResources().getString(R.string.ad_frenzel_2).equals(mode)) {
            drawableId = R.drawable.advanced_frenzel_2_new;
         } else if(FragmentDiario.this.getResources().getString(R.string.rev_pack).equals(mode)) {
            drawableId = R.drawable.reverse_packing_new;
         } else if(FragmentDiario.this.getResources().getString(R.string.mouthfill).equals(mode)) {
            drawableId = R.drawable.mouthfill_new;
         } else if(FragmentDiario.this.getResources().getString(R.string.mouthfill_refill).equals(mode)) {
            drawableId = R.drawable.mouthfill_refill_new;
         } else {
            drawableId = R.drawable.free_new;
         }

         return FragmentDiario.this.getResources().getDrawable(drawableId);
      }
   }
}
