/*
 * Handles a tap on one grid cell. It first selects the participant shown in that cell. Then, if
 * the grid has a conference that is not point-to-point, it passes the cell on to the grid's click
 * handling.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.view.View;

class CellClickListener implements View.OnClickListener {
    int cellIndex;
    int row;
    int column;
    MHMemberTeacherGridView grid;

    CellClickListener() {
    }

    @Override
    public void onClick(View v) {
        this.grid.setSelection(this.grid.getParticipantIndex(this.row, this.column));
        if (this.grid.conference != null && !this.grid.conference.isTypeP2p()) {
            this.grid.handleCellClick(this.grid.cells[this.cellIndex], this.row, this.column);
        }
    }
}
