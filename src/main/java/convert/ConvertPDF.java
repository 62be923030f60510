/*
 * Converts a document to PDF by running LibreOffice headless with its own profile under the
 * application folder. It then moves the PDF that LibreOffice wrote next to the source to the
 * requested path. Create it with the application folder and source file, then call export_to_pdf.
 */
package convert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Преобразование .docx/.xlsx в PDF через LibreOffice (soffice --headless --convert-to pdf)
 */
public class ConvertPDF {

    private final String applicationPath;
    private final String sourceFile;

    public ConvertPDF(String applicationPath, String sourceFile) {
        this.applicationPath = applicationPath;
        this.sourceFile = sourceFile;
    }

    //ошибка не IOException: генератор отчетов показывает ее, а не только пишет в журнал
    public void export_to_pdf(String pdfFile) throws Exception {
        File source = new File(sourceFile);
        File outDir = source.getAbsoluteFile().getParentFile();
        String name = source.getName();
        // LibreOffice names its output after the source's base name in outdir: /tmp/a.b.docx
        // becomes /tmp/a.b.pdf. A name without a dot makes substring throw before conversion
        // starts.
        File converted = new File(outDir, name.substring(0, name.lastIndexOf('.')) + ".pdf");
        //свой профиль LibreOffice в папке программы, чтобы не мешать открытому LibreOffice
        String profile = new File(applicationPath, "lo_profile").getAbsoluteFile().toPath().toUri().toString();
        try {
            Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile, "--headless",
                    "--convert-to", "pdf", "--outdir", outDir.getPath(), source.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // The exit code is not read; success is judged only by the expected file existing.
            process.waitFor();
            if (!converted.exists())
                throw new IOException("LibreOffice не создал " + converted);
            // Creates missing target folders; if creation fails, the move below throws and is
            // wrapped.
            new File(pdfFile).getAbsoluteFile().getParentFile().mkdirs();
            // Overwrites an existing target PDF.
            Files.move(converted.toPath(), new File(pdfFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new Exception("Не удалось преобразовать в PDF: " + ex.getMessage(), ex);
        }
    }
}
