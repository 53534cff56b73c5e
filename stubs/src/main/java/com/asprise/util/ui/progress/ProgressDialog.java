package com.asprise.util.ui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for a progress dialog library that is not served: a plain Swing dialog with a task
 * name, a progress bar and a cancel button, offering just what the program calls.
 */
public class ProgressDialog {
  /** Whether the dialog is modal. */
  public boolean modal;
  /** Owner of the dialog. */
  private final Component owner;
  /** Title of the dialog. */
  private final String title;
  /** Panel with task name and bar; first component of the content pane. */
  private final JPanel main = new JPanel(new BorderLayout(5, 5));
  /** Task name. */
  private final JLabel task = new JLabel(" ");
  /** Progress bar. */
  private final JProgressBar bar = new JProgressBar();
  /** The dialog, once shown. */
  private volatile JDialog dialog;
  /** Whether the user closed the dialog. */
  private volatile boolean canceled;
  /** Whether the task is finished. */
  private volatile boolean done;

  /**
   * Constructor.
   * @param owner owner of the dialog
   * @param title title of the dialog
   */
  public ProgressDialog(final Component owner, final String title) {
    this.owner = owner;
    this.title = title;
    main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    main.add(task, BorderLayout.NORTH);
    main.add(bar, BorderLayout.CENTER);
  }

  /**
   * Returns the dialog of the given progress dialog.
   * @param pd progress dialog
   * @return dialog, or {@code null} before it is shown
   */
  public static JDialog c(final ProgressDialog pd) {
    return pd.dialog;
  }

  /**
   * Returns a component whose ancestor events fire when the dialog shows.
   * @param pd progress dialog
   * @return component
   */
  public static JComponent e(final ProgressDialog pd) {
    return pd.main;
  }

  /**
   * Shows the dialog without blocking the caller.
   * @param name task name
   * @param total amount of work
   * @param cancelable whether closing the dialog cancels the task
   */
  public void beginTask(final String name, final int total, final boolean cancelable) {
    SwingUtilities.invokeLater(() -> {
      if(done) return;
      task.setText(name);
      bar.setMaximum(total);
      final Window w = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
      final JDialog d = new JDialog(owner instanceof Window ? (Window) owner : w, title);
      d.setModal(modal);
      d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      if(cancelable) {
        d.addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(final WindowEvent ev) {
            canceled = true;
          }
        });
      }
      final JButton cancel = new JButton("Abbrechen");
      cancel.setEnabled(cancelable);
      cancel.addActionListener(ev -> canceled = true);
      final JPanel content = new JPanel(new BorderLayout());
      content.add(main, BorderLayout.CENTER);
      content.add(cancel, BorderLayout.SOUTH);
      d.setContentPane(content);
      d.setSize(400, 120);
      d.setLocationRelativeTo(owner);
      dialog = d;
      d.setVisible(true);
    });
  }

  /**
   * Sets the progress bar to the given amount.
   * @param amount amount of work done
   */
  public void worked(final int amount) {
    SwingUtilities.invokeLater(() -> bar.setValue(amount));
  }

  /**
   * Sets the task name.
   * @param name task name
   */
  public void setTaskName(final String name) {
    SwingUtilities.invokeLater(() -> task.setText(name));
  }

  /**
   * Tells whether the user canceled the task.
   * @return result of check
   */
  public boolean isCanceled() {
    return canceled;
  }

  /** Closes the dialog. */
  public void finished() {
    done = true;
    SwingUtilities.invokeLater(() -> {
      if(dialog != null) dialog.dispose();
    });
  }
}
