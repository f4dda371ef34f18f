package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class attr {
        public static final int shouldScaleToFill = 2130837715;

        private attr() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 2130968665;
        public static final int viewfinder_laser = 2130968666;
        public static final int viewfinder_mask = 2130968667;

        private color() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131230725;
        public static final int viewfinder_border_width = 2131230726;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
        public static final int[] BarcodeScannerView = {2130837715};

        private styleable() {
        }
    }

    private R() {
    }
}
