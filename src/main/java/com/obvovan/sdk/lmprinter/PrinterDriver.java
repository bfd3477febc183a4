package com.obvovan.sdk.lmprinter;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Thin public facade: every method forwards to the PrinterService passed in, which holds the
 * connection and does the work.
 */
public class PrinterDriver {

    private PrinterService printerService;

    /**
     * Package-private so only code in this package can create a driver bound to a service.
     */
    PrinterDriver(PrinterService service) {
        printerService = service;
    }

    /**
     * This method will open a port to the printer
     * @return if port is open return true
     */
    Boolean openChannel(){
        return printerService.startCommunication();
    }

    /**
     * This method will close the connection to the printer.
     */
    public void closeChannel() {
        printerService.endCommunication();
    }

    /**
     * Prints out an image to the printer, this function will block this thread until
     * the image has been written out. To watch print status from other threads see
     * {@link PrinterDriver#getPrinterStatus()}
     *
     * @param filename path of the image
     * @param printSettings print settings of the connected printer model
     * @return any error detected while printing
     */
    public PrintError printImage(String filename, PrintSettings printSettings) {
        return printerService.printImage(filename,printSettings);
    }

    /**
     * The array is wrapped by Arrays.asList, so it backs the list and must not be changed while
     * the job runs; a null array throws before the service is reached.
     */
    public PrintError printImage(String[] fileName, PrintSettings printSettings) {
        return printerService.printImage(Arrays.asList(fileName), printSettings);
    }

    /**
     * Sends a print job with the given image to the printer.
     *
     * @param image Android {@link Bitmap} image to print out.
     * @param printSettings print settings of the connected printer model
     * @return the result of the print job as a {@link PrintError}
     */
    public PrintError printImage(Bitmap image, PrintSettings printSettings) {
        return printerService.printImage(image, printSettings);
    }


    /**
     * Sends a print job to the printer with one label per closure.
     * To watch print status from other threads see {@link PrinterDriver#getPrinterStatus()}
     *
     * @param closures functions that each produce one label image
     * @param printSettings print settings of the connected printer model
     * @return the result of the print job as a {@link PrintError}
     */
    public PrintError printImageWithClosures(List<Function0<Bitmap>> closures, PrintSettings printSettings) {
        return printerService.printImageWithClosures(closures, printSettings);
    }

    /**
     * Prints out a PDF file to the printer, this function will block the current thread until
     * the file has been written out. To watch print status from other threads see
     * {@link PrinterDriver#getPrinterStatus()}
     *
     * @param fileName path of the PDF file
     * @param printSettings vary depending on the connected printer model
     * @return any error detected, if any
     */
    public PrintError printPDF(String fileName, PrintSettings printSettings) {
        return printerService.printPDF(fileName,printSettings);
    }
    /**
     * Same wrapping as the image overload: the array backs the list passed on.
     */
    public PrintError printPDF(String[] fileName, PrintSettings printSettings) {
        return printerService.printPDF(Arrays.asList(fileName), printSettings);
    }

    /**
     * Prints out a PDF file to the printer, this function will block the current thread until
     * the file has been written out. To watch print status from other threads see
     * {@link PrinterDriver#getPrinterStatus()}
     *
     * @param fileName path of the PDF file
     * @param pages page numbers to be printed out
     * @param printSettings vary depending on the connected printer model
     * @return any error detected, if any
     */
    public PrintError printPDF(String fileName, int[] pages, PrintSettings printSettings) {
        return printerService.printPDF(fileName,pages,printSettings);
    }

    /**
     * （Deprecated）Sends a PRN file to the printer.
     * @param filename PRN file path.
     */
    @Deprecated
    public PrintError sendPRNFile(String filename) {
        return printerService.sendPRNFile(filename);
    }
    @Deprecated
    public PrintError sendPRNFile(String[] filename) {
        return printerService.sendPRNFile(Arrays.asList(filename));
    }


    /**
     * Prints a template that was transferred to the printer. To transfer the template see
     * {@link PrinterDriver#transferTemplateFiles(java.util.List,  TransferProgressCallback)}
     *
     *
     * @param templateKey template key to be printed out
     * @param templatePrintSettings {@link ITemplatePrintSettings} required for print out
     * @param objectReplacers for supply objects texts and images.
     * @return the result of the print job as a {@link PrintError}
     */
    public PrintError printTemplate(Integer templateKey, ITemplatePrintSettings templatePrintSettings, ArrayList<TemplateObjectReplacer> objectReplacers) {
        return printerService.printTemplate(templateKey, templatePrintSettings, objectReplacers);
    }

    /**
     * Cancels the printing job in progress.
     */
    public void cancelPrinting()
    {
        printerService.cancel();
    }

    /**
     * (Deprecated)Sends raw bytes to the printer.
     * @param data bytes to send.
     */
    @Deprecated
    public PrintError sendRawData(byte[] data) {
        return printerService.sendRawData(data);
    }

    /**
     * Retrieves the printers status.
     *
     * @return the status result of the printer
     */
    public GetStatusResult getPrinterStatus() {
        return printerService.getStatus();
    }


    /**
     * Each request returns a RequestPrinterInfoResult that carries the value together with the
     * outcome of the request.
     */
    public RequestPrinterInfoResult <ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList(){
        return printerService.requestPtouchDeviceDependedDataHeaderList();
    }

    public RequestPrinterInfoResult <String> requestMainFirmVersion(){
        return printerService.requestMainFirmVersion();
    }

    public RequestPrinterInfoResult <String> requestBluetoothFirmVersion(){
        return printerService.requestBluetoothFirmVersion();
    }

    public RequestPrinterInfoResult <String> requestMediaVersion(){
        return printerService.requestMediaVersion();
    }

    public RequestPrinterInfoResult <String> requestSerialNumber(){
        return printerService.requestSerialNumber();
    }

    public RequestPrinterInfoResult <String> requestSystemReport(){
        return printerService.requestSystemReport();
    }

    /**
     * [Note]
     * The returned flag is evaluated bitwise.
     */
    public RequestPrinterInfoResult <Integer> requestInternalModelFlag(){
        return printerService.requestInternalModelFlag();
    }

    public RequestPrinterInfoResult <Integer>  requestIsBootMode(){
        return printerService.requestIsBootMode();
    }

    public RequestPrinterInfoResult <BatteryInfo> requestBatteryInfo(){
        return printerService.requestBatteryInfo();
    }

    public RequestPrinterInfoResult <ArrayList<PtouchTemplateInfo>> requestTemplateInfoList(){
        return printerService.requestTemplateInfoList();
    }

    /**
     * Keys are the same template keys used by printTemplate and listed by requestTemplateInfoList.
     */
    public RemoveTemplate.Result removeTemplateWithKeys(List <Integer> templateKeyList) {
        return printerService.removeTemplateWithKeys(templateKeyList);
    }

    public PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder request){
        return printerService.requestPrinterConfig(request);
    }

    public PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder request){
        return printerService.updatePrinterConfig(request);
    }

    /**
     *
     * @param filePaths collection of file paths to transfer.
     * @param progress callback called with each file and its transfer progress.
     * @return the transfer result.
     */

    public Transfer.Result<String> transferFirmwareFiles(List<String> filePaths, TransferProgressCallback<String> progress ){

        return printerService.transferFirmwareFiles(filePaths, progress);
    }

    public Transfer.Result<String> transferTemplateFiles(List<String> filePaths, TransferProgressCallback<String> progress){

        return printerService.transferTemplateFiles(filePaths, progress);
    }

    public Transfer.Result<String> transferDatabaseFiles(List<String> filePaths, TransferProgressCallback<String> progress ){


        return printerService.transferDatabaseFiles(filePaths, progress);
    }

    public Transfer.Result<String> transferBinaryFiles(List<String> filePaths, TransferProgressCallback<String> progress){

        return printerService.transferBinaryFiles(filePaths, progress);
    }

    /**
     * Progress for raw buffers is keyed by Integer rather than by path, matching the callback
     * type.
     */
    public Transfer.Result<Integer> transferBinaryData(List <ByteBuffer> rawData, TransferProgressCallback<Integer> progress ){

        return printerService.transferBinaryData(rawData, progress);
    }

    /**
     * ProgressType identifies the item being sent, a file path or a buffer key, and progress is
     * the value reported for that item.
     */
    public interface TransferProgressCallback<ProgressType> {
        void onProgress(ProgressType item, int progress);
    }

}
