package com.alvozo.jdd.selv5;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.IDownloadListener;
import com.alvozo.jdd.IFirmwareLoader;
import com.alvozo.jdd.dfux.Dfux;
import com.alvozo.jdd.dfux.DfuxException;
import com.alvozo.jdd.dfux.DfuxLoaderCtl;
import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class allows to perform a firmware download on SELv5 devices.
 */
public class SelFirmwareLoader implements IFirmwareLoader
{
   private final SelWrapper sel;

   SelFirmwareLoader(SelWrapper sel)
   {
      this.sel = sel;
   }

   @Override
   public void load(List<File> files, IDownloadListener downloadListener)
         throws JddIoException, JddIllegalException, JddHardwareErrorException
   {
      File firmwareFile;

      String fileName;
      String fileNameN;
      File fileN;

      int idx;
      // Only the product ID varies per file group. The vendor ID and the serial number stay fixed.
      int iVendorID = 2727;
      int iProductID = 0;
      int iSerialNumber = 0;
      int x;

      // An empty list returns at once and nothing is logged.
      if (files.isEmpty())
      {
         return;
      }

      // Copy the parameter ArrayList because we remove an entrie during the way
      ArrayList<File> tmpFiles = new ArrayList<>();
      // Works on a copy, so the caller's list is left unchanged while entries are removed.
      for (File fNew : files)
         tmpFiles.add(fNew);

      do
      {
         // choose the first file and all of the rest starting with the same name, repeat until all files are handled
         firmwareFile = tmpFiles.remove(0);
         fileName = firmwareFile.getName();
         // The group key is upper-cased and cut at the first dot, so "sel_ctm.v2.bin" gives
         // "SEL_CTM". The other names are upper-cased too at the startsWith check.
         fileName = fileName.toUpperCase();
         idx = fileName.indexOf(".");
         if (idx != -1)
         {
            fileName = fileName.substring(0, idx);
         }

         ArrayList<File> filesForOneHw = new ArrayList<>();
         filesForOneHw.add(firmwareFile);

         for (x = 0; x < tmpFiles.size(); x++)
         {
            fileN = tmpFiles.get(x);
            fileNameN = fileN.getName();
            if (fileNameN.toUpperCase().startsWith(fileName))
            {
               filesForOneHw.add(fileN);
               // Removing an entry shifts the later indices down. x = -1 lets the loop's x++
               // restart the scan at index 0.
               tmpFiles.remove(x);
               // restart the search at the first remaining entry
               x = -1;
            }
         }

         // The first matching substring wins. A group that matches none of these gets 0, so it
         // goes to no board.
         iProductID = 0;
         if (fileName.indexOf("SEL_CTM") != -1)
         {
            iProductID = ESelType.SEL_CTM.getProductId();
         }
         else if (fileName.indexOf("SEL_INFO") != -1)
         {
            iProductID = ESelType.SEL_TERMINAL.getProductId();
         }
         else if (fileName.indexOf("SHUTTER") != -1)
         {
            iProductID = ESelType.SEL_SHUTTER.getProductId();
         }
         else if (fileName.indexOf("SEL_PS") != -1)
         {
            iProductID = ESelType.SEL_PS.getProductId();
         }
         else if (fileName.indexOf("SEL_CDL") != -1)
         {
            iProductID = ESelType.SEL_CDL.getProductId();
         }
         else if (fileName.indexOf("CEL_ATS") != -1)
         {
            iProductID = ESelType.CEL_ATS.getProductId();
         }
         else if (fileName.indexOf("CEL_CTM") != -1)
         {
            iProductID = ESelType.CEL_CTM.getProductId();
         }
         else if (fileName.indexOf("CEL_POS") != -1)
         {
            iProductID = ESelType.CEL_POS.getProductId();
         }

         // Each group goes to its board through DFU; the listener follows the progress.
         sel.logger.fine("DfuLoader for " + fileName + ", UsbAdr:" + iVendorID + ":" + iProductID + "." + iSerialNumber);
         String[] paths = new String[filesForOneHw.size()];
         for (x = 0; x < paths.length; x++)
         {
            paths[x] = filesForOneHw.get(x).getAbsolutePath();
         }
         Dfux dfux = new Dfux(iVendorID, iProductID);
         if (downloadListener != null)
         {
            dfux.addFileDownloadListener(downloadListener);
         }
         try
         {
            dfux.download(paths, DfuxLoaderCtl.ALWAYS);
         }
         catch (DfuxException e)
         {
            throw new JddIoException(e, "Download to " + fileName + " failed: " + e.getError(), sel.logger);
         }
      }
      while (!tmpFiles.isEmpty());
   } // load
}
